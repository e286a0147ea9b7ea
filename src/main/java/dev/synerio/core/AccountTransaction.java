package dev.synerio.core;

import dev.synerio.api.BridgeItemKey;

import java.math.BigInteger;

/**
 * Authoritative mutable access for one logical account. Every read-modify-write must be completed
 * inside this transaction.
 */
public interface AccountTransaction extends AutoCloseable {
    BigInteger balance();

    /**
     * The write is not undone by the transaction, so callers must set the previous value back
     * themselves if a later sync fails.
     */
    void setBalance(BigInteger balance);

    /** Must apply the same exclusion rules as {@link ReadOnlyAccountView#sellValue}. */
    long sellValue(BridgeItemKey itemKey);

    /** Must apply the same exclusion rules as {@link ReadOnlyAccountView#value}. */
    long value(BridgeItemKey itemKey);

    boolean isKnown(BridgeItemKey itemKey);

    boolean addKnowledge(BridgeItemKey itemKey);

    /** Must match {@link ReadOnlyAccountView#maxStackSize(BridgeItemKey)} for the same item. */
    int maxStackSize(BridgeItemKey itemKey);

    void syncEmc();

    /**
     * The service passes false after adding knowledge.
     */
    void syncKnowledgeChange(BridgeItemKey itemKey, boolean removed);

    /**
     * Declared without checked exceptions, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
