/*
 * Caches, per account, how many units of each known item the balance could materialize. The map is
 * rebuilt whenever the server tick, the account's knowledge generation or the price generation
 * differs from the stamps stored with the entry. extractable looks up one item in the current
 * entry and returns 0 for any item absent from the map. invalidate and invalidateAll let the
 * service drop entries after writes, so the next read rebuilds them.
 */
package dev.synerio.core;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Reduces read traffic while remaining valid for the current tick, knowledge and price generation. */
final class PreviewCoordinator {
    private final EmcAccountGateway gateway;
    private final BridgePolicy policy;
    private final Map<EmcAccountId, Entry> cache = new HashMap<>();

    PreviewCoordinator(EmcAccountGateway gateway, BridgePolicy policy) {
        this.gateway = Objects.requireNonNull(gateway, "gateway");
        this.policy = Objects.requireNonNull(policy, "policy");
    }

    int extractable(EmcAccountId account, BridgeItemKey key) {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(key, "key");
        Entry entry = current(account);
        return entry == null ? 0 : entry.counts.getOrDefault(key, 0);
    }

    private Entry current(EmcAccountId account) {
        long tick = gateway.currentTick();
        long priceGeneration = gateway.priceGeneration();
        long knowledgeGeneration = gateway.knowledgeGeneration(account);
        Entry cached = cache.get(account);
        // The balance is not among the stamps, so a balance change made outside this service
        // becomes visible only at the next tick or after an invalidation.
        if (cached != null && cached.matches(tick, knowledgeGeneration, priceGeneration)) {
            return cached;
        }
        Entry fresh = build(account, tick, knowledgeGeneration, priceGeneration);
        cache.put(account, fresh);
        return fresh;
    }

    private Entry build(
        EmcAccountId account,
        long tick,
        long knowledgeGeneration,
        long priceGeneration
    ) {
        Map<BridgeItemKey, Integer> counts = new HashMap<>();
        // Unwritable or unviewable accounts still get an empty entry stored, so repeated previews
        // with the same stamps skip the gateway.
        if (!gateway.availability(account).isWritable()) {
            return new Entry(tick, knowledgeGeneration, priceGeneration, counts);
        }
        ReadOnlyAccountView view = gateway.view(account);
        if (view == null) {
            return new Entry(tick, knowledgeGeneration, priceGeneration, counts);
        }
        // A configured limit of zero or below is raised to 1. Each item's count is the smallest of
        // affordable units, stack size and this limit; for example, a balance of 100, price 8,
        // stack 64 and limit 10 gives min(12, 64, 10) = 10.
        int limit = Math.max(1, policy.previewCountLimit());
        BigInteger balance = view.balance();
        for (BridgeItemKey key : view.knownItems()) {
            long unitPrice = view.value(key);
            if (unitPrice <= 0) {
                continue;
            }
            int affordable = EmcAmountMath.affordableUnits(balance, unitPrice);
            if (affordable <= 0) {
                continue;
            }
            int maxStack = view.maxStackSize(key);
            if (maxStack <= 0) {
                continue;
            }
            int count = EmcAmountMath.min(affordable, maxStack, limit);
            if (count > 0) {
                counts.put(key, count);
            }
        }
        return new Entry(tick, knowledgeGeneration, priceGeneration, counts);
    }

    void invalidate(EmcAccountId account) {
        cache.remove(account);
    }

    void invalidateAll() {
        cache.clear();
    }

    private record Entry(
        long tick,
        long knowledgeGeneration,
        long priceGeneration,
        Map<BridgeItemKey, Integer> counts
    ) {
        boolean matches(long currentTick, long currentKnowledge, long currentPrice) {
            return tick == currentTick &&
                knowledgeGeneration == currentKnowledge &&
                priceGeneration == currentPrice;
        }
    }
}
