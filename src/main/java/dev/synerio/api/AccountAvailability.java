package dev.synerio.api;

/**
 * Why an account may or may not be acted upon right now.
 *
 * <p>Only {@link #ONLINE_WRITABLE} permits mutation; every other value maps to a
 * {@linkplain #refusalCode() refusal code}.
 */
public enum AccountAvailability {

    /** Reads and writes are both permitted. */
    ONLINE_WRITABLE,

    /** The player is offline. Reads only. */
    OFFLINE_READ_ONLY,

    /** No owning player is bound. */
    UNBOUND,

    /** No account data is available. */
    UNAVAILABLE;

    /**
     * Only ONLINE_WRITABLE permits mutation.
     */
    public boolean isWritable() {
        return this == ONLINE_WRITABLE;
    }

    /** The {@link ResultCode} to report when a mutation is refused for this reason. */
    public ResultCode refusalCode() {
        // This switch has no default, so a new constant will not compile until it is mapped here.
        return switch (this) {
            // Callers must check isWritable() first, because a writable account has no refusal to
            // report.
            case ONLINE_WRITABLE -> throw new IllegalStateException("writable availability has no refusal code");
            case OFFLINE_READ_ONLY -> ResultCode.OFFLINE;
            case UNBOUND -> ResultCode.UNBOUND;
            case UNAVAILABLE -> ResultCode.UNAVAILABLE;
        };
    }
}
