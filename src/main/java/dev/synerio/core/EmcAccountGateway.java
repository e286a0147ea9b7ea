package dev.synerio.core;

import dev.synerio.api.AccountAvailability;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;

/**
 * Version-specific composition contract for the platform-neutral EMC engine. Implementations bind
 * identity and persistence to one another while keeping every transaction closable and atomic.
 */
public interface EmcAccountGateway {
    /**
     * The service treats isWritable as required before opening a transaction or building previews.
     */
    AccountAvailability availability(EmcAccountId account);

    /** Returns {@code null} rather than throwing for benign unavailable/no-op cases. */
    AccountTransaction open(EmcAccountId account);

    ReadOnlyAccountView view(EmcAccountId account);

    /**
     * Generations are compared only for equality; any change makes cached previews rebuild.
     */
    long priceGeneration();

    long knowledgeGeneration(EmcAccountId account);

    int maxStackSize(BridgeItemKey itemKey);

    /**
     * Part of the preview cache key, so a cached preview lasts at most one tick.
     */
    long currentTick();

    boolean isOnServerThread();
}
