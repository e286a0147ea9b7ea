package dev.synerio.api;

/**
 * Core's public surface for account-backed EMC operations.
 */
public interface EmcBridgeService {

    /** Availability only. */
    AccountAvailability availability(EmcAccountId account);

    /** Full point-in-time view. See {@link EmcAccountSnapshot#unavailable}. */
    EmcAccountSnapshot snapshot(EmcAccountId account);

    /** Burn up to {@code count} of the given item into the account. */
    BurnResult burn(BurnRequest request);

    /** Spend EMC to produce up to {@code requestedCount} of the item. */
    MaterializeResult materialize(MaterializeRequest request);

    /** The largest stack of this key. */
    int maxStackSize(BridgeItemKey key);

    /** Units of {@code key} that could be extracted from the account right now. */
    int previewExtractable(EmcAccountId account, BridgeItemKey key);

    /** Observability surface. See {@link AccountDiagnostics}. */
    AccountDiagnostics diagnostics(EmcAccountId account);

    /**
     * Registers an observer for the events in EmcBridgeListener.
     */
    void addListener(EmcBridgeListener listener);

    /**
     * Removes a listener that was added before.
     */
    void removeListener(EmcBridgeListener listener);
}
