/*
 * Describes one request to spend an account's EMC producing up to requestedCount of an item,
 * checked on construction.
 */
package dev.synerio.api;

import java.util.Objects;

/** Request to spend EMC producing the item described by {@code itemKey}. */
public record MaterializeRequest(
    EmcAccountId account,
    BridgeItemKey itemKey,
    int requestedCount,
    OperationMode mode,
    AccessContext context
) {

    public MaterializeRequest {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(itemKey, "itemKey");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(context, "context");
        // Zero is accepted; only a negative count is refused.
        if (requestedCount < 0) {
            throw new IllegalArgumentException("requestedCount must not be negative: " + requestedCount);
        }
    }

    /**
     * Copies every other field, for example to turn a simulation into the real run.
     */
    public MaterializeRequest withMode(OperationMode newMode) {
        return new MaterializeRequest(account, itemKey, requestedCount, newMode, context);
    }
}
