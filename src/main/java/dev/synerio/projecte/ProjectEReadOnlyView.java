package dev.synerio.projecte;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.core.ReadOnlyAccountView;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.IEMCProxy;

/**
 * Adapts the ProjectE player knowledge provider to the shared read-only inspector view.
 *
 * <p>Keys the codec cannot map return the fail-closed defaults (zero values, not known). With full
 * knowledge, an item counts as known when it has a positive EMC value.</p>
 */
final class ProjectEReadOnlyView implements ReadOnlyAccountView {
    private final IKnowledgeProvider provider;
    private final ProjectEItemKeyCodec codec;

    ProjectEReadOnlyView(IKnowledgeProvider provider, ProjectEItemKeyCodec codec) {
        this.provider = Objects.requireNonNull(provider, "provider");
        this.codec = Objects.requireNonNull(codec, "codec");
    }

    @Override
    public BigInteger balance() {
        BigInteger balance = provider.getEmc();
        // A null balance from the provider reads as zero.
        return balance == null ? BigInteger.ZERO : balance;
    }

    @Override
    public Set<BridgeItemKey> knownItems() {
        Set<ItemInfo> knowledge = provider.getKnowledge();
        // Capacity is at least 16. Unmappable entries are dropped, so the result can be smaller
        // than the provider's set.
        Set<BridgeItemKey> keys = new HashSet<>(Math.max(16, knowledge.size()));
        for (ItemInfo info : knowledge) {
            codec.fromItemInfo(info).ifPresent(keys::add);
        }
        return keys;
    }

    @Override
    public boolean isKnown(BridgeItemKey key) {
        // With full knowledge, the provider's set is not consulted. Zero-value or unmappable items
        // therefore stay unknown.
        if (provider.hasFullKnowledge()) {
            return value(key) > 0L;
        }
        return codec.toItemInfo(key).map(provider::hasKnowledge).orElse(false);
    }

    @Override
    public long value(BridgeItemKey key) {
        // Keys the codec cannot map report 0, in line with the not-known default.
        return codec.toItemInfo(key).map(IEMCProxy.INSTANCE::getValue).orElse(0L);
    }

    @Override
    public long sellValue(BridgeItemKey key) {
        return codec.toItemInfo(key).map(IEMCProxy.INSTANCE::getSellValue).orElse(0L);
    }

    @Override
    public int maxStackSize(BridgeItemKey key) {
        return codec.maxStackSize(key);
    }
}
