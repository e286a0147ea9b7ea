/*
 * Wraps one online player's ProjectE knowledge provider for reading and writing EMC and known
 * items. Item keys are decoded through the codec's toItemInfo. A key that cannot be decoded gives
 * a value of 0 or false rather than an error. The sync methods pass the stored player to the
 * provider. close only sets a flag, and every other public method checks it first.
 */
package dev.synerio.projecte;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.core.AccountTransaction;

import java.math.BigInteger;
import java.util.Objects;
import java.util.Optional;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.IEMCProxy;

import net.minecraft.server.level.ServerPlayer;

/**
 * One open ProjectE player account over an online player's knowledge
 * provider. The {@link ServerPlayer} is used for the provider's sync
 * calls. Every method throws once the transaction is closed.
 */
final class ProjectEAccountTransaction implements AccountTransaction {

    private final ServerPlayer player;
    private final IKnowledgeProvider provider;
    private final ProjectEItemKeyCodec codec;
    /**
     * Once set, this is never cleared, so a closed transaction cannot be reopened.
     */
    private boolean closed;

    ProjectEAccountTransaction(ServerPlayer player, IKnowledgeProvider provider, ProjectEItemKeyCodec codec) {
        this.player = Objects.requireNonNull(player, "player");
        this.provider = Objects.requireNonNull(provider, "provider");
        this.codec = Objects.requireNonNull(codec, "codec");
    }

    @Override
    public BigInteger balance() {
        checkOpen();
        BigInteger balance = provider.getEmc();
        // A null balance from the provider is read as zero.
        return balance == null ? BigInteger.ZERO : balance;
    }

    @Override
    public void setBalance(BigInteger amount) {
        checkOpen();
        Objects.requireNonNull(amount, "amount");
        // Zero is accepted; a negative amount throws before the provider is touched.
        if (amount.signum() < 0) {
            throw new IllegalArgumentException("refusing to write a negative EMC balance: " + amount);
        }
        provider.setEmc(amount);
    }

    @Override
    public long sellValue(BridgeItemKey key) {
        checkOpen();
        // toItemInfo is empty for a null key, an unknown item id or unparseable NBT, so such keys
        // price at 0.
        return codec.toItemInfo(key).map(IEMCProxy.INSTANCE::getSellValue).orElse(0L);
    }

    @Override
    public long value(BridgeItemKey key) {
        checkOpen();
        return codec.toItemInfo(key).map(IEMCProxy.INSTANCE::getValue).orElse(0L);
    }

    @Override
    public boolean isKnown(BridgeItemKey key) {
        checkOpen();
        // With full knowledge, every item that has an EMC value counts as known.
        if (provider.hasFullKnowledge()) {
            // Goes through value(), so an undecodable or valueless key is reported as unknown even
            // with full knowledge.
            return value(key) > 0L;
        }
        return codec.toItemInfo(key).map(provider::hasKnowledge).orElse(Boolean.FALSE);
    }

    @Override
    public boolean addKnowledge(BridgeItemKey key) {
        checkOpen();
        // Returns the provider's result and sends nothing to the client; syncKnowledgeChange is
        // the separate call that does.
        return codec.toItemInfo(key).map(provider::addKnowledge).orElse(Boolean.FALSE);
    }

    @Override
    public int maxStackSize(BridgeItemKey key) {
        checkOpen();
        return codec.maxStackSize(key);
    }

    @Override
    public void syncEmc() {
        checkOpen();
        provider.syncEmc(player);
    }

    @Override
    public void syncKnowledgeChange(BridgeItemKey key, boolean removed) {
        checkOpen();
        Optional<ItemInfo> info = codec.toItemInfo(key);
        // An undecodable key is skipped without a sync or an error.
        if (info.isPresent()) {
            provider.syncKnowledgeChange(player, info.get(), removed);
        }
    }

    @Override
    public void close() {
        // Does not call checkOpen, so closing twice is harmless.
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException(
                    "ProjectE account transaction was already closed; resolve a new one instead of retaining "
                            + "the provider");
        }
    }
}
