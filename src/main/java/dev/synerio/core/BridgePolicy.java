package dev.synerio.core;

/** Project policy independent from any configuration framework. */
public interface BridgePolicy {
    /**
     * Burning never teaches items, previews are capped only by affordability and stack size, and
     * reconciliation adds at most 512 slots.
     */
    BridgePolicy DEFAULT = new BridgePolicy() {
        @Override
        public boolean learnOnBurn() {
            return false;
        }

        @Override
        public int previewCountLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int maxNewSlotsPerReconcile() {
            return VirtualSlotTable.DEFAULT_MAX_NEW_SLOTS_PER_RECONCILE;
        }
    };

    boolean learnOnBurn();

    /** Bound applied per known item in preview results; the final result is also capped by stack size. */
    int previewCountLimit();

    /** Bounds knowledge added to one player during a single authoritative reconciliation. */
    int maxNewSlotsPerReconcile();
}
