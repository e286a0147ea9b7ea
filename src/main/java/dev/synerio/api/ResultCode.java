package dev.synerio.api;

/**
 * Why an operation did or did not happen.
 */
public enum ResultCode {
    /** The operation ran. */
    SUCCESS(true),
    /** There was nothing to do. */
    NO_OP(false),
    /** Not bound to a controller. */
    UNBOUND(false),
    /** The bound controller is offline. */
    OFFLINE(false),
    /** The requested network view could not be used. */
    UNAVAILABLE(false),
    /** The call was made from the wrong thread. */
    WRONG_THREAD(false),
    /** The operation was called again while an earlier one was still in progress. */
    REENTRANT(false),
    /** The item has no EMC value. */
    NO_EMC_VALUE(false),
    /** The network does not know this item. */
    NOT_KNOWN(false),
    /** The network does not have enough EMC to cover the request. */
    INSUFFICIENT_EMC(false),
    /** The slot changed between reading it and acting on it. */
    STALE_SLOT(false);

    /**
     * Fixed per constant; only SUCCESS is true, so every other code counts as a refusal and
     * MaterializeResult rejects it with any progress.
     */
    private final boolean success;

    ResultCode(boolean success) {
        this.success = success;
    }

    /** Whether the operation did the work the caller asked for. */
    public boolean isSuccess() {
        return success;
    }
}
