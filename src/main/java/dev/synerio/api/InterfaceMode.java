package dev.synerio.api;

/**
 * Which directions an interface allows: insertion (items burned into EMC),
 * extraction (items materialised out of it), both, or neither.
 */
public enum InterfaceMode {

    /** Accepts items for EMC and hands items out. */
    BOTH("both", "Accepts items for EMC and hands items out"),

    /** Accepts items for EMC only; nothing can be pulled out. Extraction slots are not advertised. */
    INSERT_ONLY("insert_only", "Accepts items for EMC only; nothing can be pulled out"),

    /** Hands items out only; insertions are refused. */
    EXTRACT_ONLY("extract_only", "Hands items out only; insertions are refused"),

    /** Neither accepts nor hands out items. */
    DISABLED("disabled", "Neither accepts nor hands out items");

    /**
     * This is the stored form. Renaming it makes stored values fall back to BOTH.
     */
    private final String serialisedName;
    private final String description;

    InterfaceMode(String serialisedName, String description) {
        this.serialisedName = serialisedName;
        this.description = description;
    }

    public String serialisedName() {
        return serialisedName;
    }

    public String description() {
        return description;
    }

    /**
     * Only BOTH and INSERT_ONLY accept items.
     */
    public boolean allowsInsertion() {
        return this == BOTH || this == INSERT_ONLY;
    }

    /**
     * Only BOTH and EXTRACT_ONLY hand items out. Otherwise the handler advertises only the input
     * slot.
     */
    public boolean allowsExtraction() {
        return this == BOTH || this == EXTRACT_ONLY;
    }

    /** Cycle in declaration order. */
    public InterfaceMode next() {
        InterfaceMode[] values = values();
        // BOTH goes to INSERT_ONLY, then EXTRACT_ONLY, then DISABLED, and back to BOTH. Reordering
        // the constants changes this cycle.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Parse {@link #serialisedName()}, defaulting to {@link #BOTH} for null or
     * anything unrecognised.
     */
    public static InterfaceMode fromSerialisedName(String name) {
        if (name != null) {
            for (InterfaceMode mode : values()) {
                if (mode.serialisedName.equals(name)) return mode;
            }
        }
        // Unknown or null names fall back to BOTH, the mode that allows both directions.
        return BOTH;
    }
}
