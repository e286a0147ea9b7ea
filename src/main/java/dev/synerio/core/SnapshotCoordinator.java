package dev.synerio.core;

import dev.synerio.api.AccountAvailability;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcAccountSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Builds {@link EmcAccountSnapshot}s and caches them per account.
 *
 * <p>A cached snapshot is reused only while the server tick, the price
 * generation and that account's knowledge generation are all unchanged;
 * otherwise it is rebuilt from the gateway's account view. A knowledge
 * change for one account never invalidates another's cache. Not
 * thread-safe.
 */
final class SnapshotCoordinator {

    private final EmcAccountGateway gateway;
    private final Map<EmcAccountId, Entry> cache = new HashMap<>();

    SnapshotCoordinator(EmcAccountGateway gateway) {
        this.gateway = Objects.requireNonNull(gateway, "gateway");
    }

    /** Returns the account's current snapshot, rebuilding the cache if needed. */
    EmcAccountSnapshot snapshot(EmcAccountId account) {
        // All three signals are read before the lookup, and the entry stores exactly these values,
        // so the next call compares against what this snapshot was built under.
        long tick = gateway.currentTick();
        long priceGeneration = gateway.priceGeneration();
        long knowledge = gateway.knowledgeGeneration(account);

        Entry cached = cache.get(account);
        // A new tick alone forces a rebuild, so a cached snapshot is served only within the tick
        // it was built in, even when both generations are unchanged.
        if (cached != null && cached.matches(tick, knowledge, priceGeneration)) {
            return cached.snapshot();
        }
        EmcAccountSnapshot built = build(account, knowledge, priceGeneration);
        // Unavailable snapshots are cached too, so an account with no view is not retried until
        // the tick or a generation changes.
        cache.put(account, new Entry(tick, knowledge, priceGeneration, built));
        return built;
    }

    private EmcAccountSnapshot build(EmcAccountId account, long knowledge, long priceGeneration) {
        AccountAvailability availability = gateway.availability(account);
        ReadOnlyAccountView view = gateway.view(account);
        if (view == null) {
            // Without a view the account cannot be reported as writable.
            AccountAvailability reported = availability.isWritable()
                    ? AccountAvailability.UNAVAILABLE : availability;
            return EmcAccountSnapshot.unavailable(account, reported);
        }
        // Sorting a copy leaves the view's own collection untouched; sort(null) relies on
        // BridgeItemKey's natural ordering.
        List<BridgeItemKey> known = new ArrayList<>(view.knownItems());
        known.sort(null);
        return new EmcAccountSnapshot(
                account, availability, view.balance(), known, knowledge, priceGeneration);
    }

    /** Drops a single account's cached snapshot. */
    void invalidate(EmcAccountId account) {
        cache.remove(account);
    }

    /** Drops every cached snapshot. */
    void invalidateAll() {
        cache.clear();
    }

    private record Entry(long tick, long knowledgeGeneration, long priceGeneration,
                         EmcAccountSnapshot snapshot) {
        boolean matches(long currentTick, long currentKnowledge, long currentPriceGeneration) {
            return tick == currentTick
                    && knowledgeGeneration == currentKnowledge
                    && priceGeneration == currentPriceGeneration;
        }
    }
}
