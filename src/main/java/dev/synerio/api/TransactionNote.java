package dev.synerio.api;

import java.math.BigInteger;
import java.util.Objects;

/**
 * One item movement noted against a transaction.
 *
 * @param inbound the direction of the movement
 * @param item what moved
 * @param count how many
 * @param emc the EMC exchanged for that movement
 */
public record TransactionNote(boolean inbound, BridgeItemKey item, int count, BigInteger emc) {

    /**
     * Only nulls are rejected; count and emc are not range-checked.
     */
    public TransactionNote {
        Objects.requireNonNull(item, "item");
        Objects.requireNonNull(emc, "emc");
    }
}
