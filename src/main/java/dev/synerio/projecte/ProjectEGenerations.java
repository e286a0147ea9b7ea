package dev.synerio.projecte;

import dev.synerio.api.EmcAccountId;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The price and per-account knowledge generations — the cache
 * invalidation signals bumped by the ProjectE event handlers in
 * {@link ProjectEEventBridge}. Not thread-safe.
 */
public final class ProjectEGenerations {

    /**
     * Starts at 1, as do unseen accounts, so the first bump always gives 2, never a value already
     * cached.
     */
    private long priceGeneration = 1L;
    private final Map<EmcAccountId, Long> knowledgeGenerations = new HashMap<>();

    /** Current price generation; starts at {@code 1}. */
    public long priceGeneration() {
        return priceGeneration;
    }

    /** Records an EMC remap and returns the new price generation. */
    public long bumpPriceGeneration() {
        return ++priceGeneration;
    }

    /** Current knowledge generation for an account; unseen accounts are {@code 1}. */
    public long knowledgeGeneration(EmcAccountId account) {
        return knowledgeGenerations.getOrDefault(Objects.requireNonNull(account, "account"), 1L);
    }

    /** Records a knowledge-affecting change for one account. */
    public long bumpKnowledgeGeneration(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        // An unseen account goes from 1 to 2 on its first bump.
        long next = knowledgeGeneration(account) + 1L;
        knowledgeGenerations.put(account, next);
        return next;
    }

    /** Forgets every account's knowledge generation. */
    public void clearAccounts() {
        // The price generation is left as is; afterwards every account reads 1 again.
        knowledgeGenerations.clear();
    }
}
