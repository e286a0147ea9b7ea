/*
 * Holds an immutable point-in-time copy of one account: its availability, balance, known items,
 * and separate knowledge and price generations. The compact constructor rejects null fields and a
 * negative balance. unavailable builds the empty form used for accounts that are not writable.
 */
package dev.synerio.api;

import java.math.BigInteger;
import java.util.List;
import java.util.Objects;

/**
 * Point-in-time view of an account, with separate knowledge and price
 * generations.
 */
public record EmcAccountSnapshot(
    EmcAccountId account,
    AccountAvailability availability,
    BigInteger balance,
    List<BridgeItemKey> knownItems,
    long knowledgeGeneration,
    long priceGeneration
) {

    public EmcAccountSnapshot {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(availability, "availability");
        Objects.requireNonNull(balance, "balance");
        // A zero balance passes; only a negative one is refused.
        if (balance.signum() < 0) {
            throw new IllegalArgumentException("balance must not be negative: " + balance);
        }
        // Copied so later changes to the caller's list cannot alter the snapshot; List.copyOf also
        // rejects null elements.
        knownItems = List.copyOf(Objects.requireNonNull(knownItems, "knownItems"));
    }

    /** An empty snapshot for an availability that is not writable. */
    public static EmcAccountSnapshot unavailable(EmcAccountId account, AccountAvailability availability) {
        // A writable availability always needs real contents, so the empty form is refused for it.
        if (availability.isWritable()) {
            throw new IllegalArgumentException("writable availability needs a real snapshot");
        }
        // Zero balance, no known items and both generations set to 0.
        return new EmcAccountSnapshot(account, availability, BigInteger.ZERO, List.of(), 0, 0);
    }

    public boolean isWritable() {
        return availability.isWritable();
    }
}
