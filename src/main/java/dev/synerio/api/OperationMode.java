package dev.synerio.api;

/**
 * How a mutating operation treats the shared network.
 */
public enum OperationMode {
    /** Compute availability and cost without changing the network. */
    SIMULATE,
    /** Apply the change to the network. */
    EXECUTE;

    public boolean isExecute() {
        return this == EXECUTE;
    }

    /** Maps a simulate flag onto the mode it requests. */
    public static OperationMode of(boolean simulate) {
        // True selects SIMULATE, so false is the only way to reach EXECUTE.
        return simulate ? SIMULATE : EXECUTE;
    }
}
