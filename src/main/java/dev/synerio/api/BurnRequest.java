package dev.synerio.api;

import java.util.Objects;

/**
 * Request to burn a quantity of one item into an account.
 */
public record BurnRequest(
    EmcAccountId account,
    BridgeItemKey itemKey,
    int count,
    OperationMode mode,
    AccessContext context
) {

    public BurnRequest {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(itemKey, "itemKey");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(context, "context");
        // A count of zero is allowed, and only negative counts are rejected.
        if (count < 0) {
            throw new IllegalArgumentException("count must not be negative: " + count);
        }
    }

    /** The same request with a different mode. */
    public BurnRequest withMode(OperationMode newMode) {
        // Every field except the mode is kept, so a simulate and a real run can share one request.
        return new BurnRequest(account, itemKey, count, newMode, context);
    }
}
