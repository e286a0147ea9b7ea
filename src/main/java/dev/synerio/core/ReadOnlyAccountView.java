package dev.synerio.core;

import dev.synerio.api.BridgeItemKey;

import java.math.BigInteger;
import java.util.Set;

/** Non-mutating access to one account for snapshots and planning outside write transactions. */
public interface ReadOnlyAccountView {
    /**
     * Preview divides this by each item's price to count affordable units.
     */
    BigInteger balance();

    /**
     * Preview iterates only this set, so items it omits always preview as 0.
     */
    Set<BridgeItemKey> knownItems();

    boolean isKnown(BridgeItemKey itemKey);

    /** Effective materialization price; zero means unknown or disabled. */
    long value(BridgeItemKey itemKey);

    /** Effective absorption price; zero means disabled or refused. */
    long sellValue(BridgeItemKey itemKey);

    /** Platform stack mechanics, independent from EMC item caps. */
    int maxStackSize(BridgeItemKey itemKey);
}
