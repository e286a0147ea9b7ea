package dev.synerio.adapter.itemhandler;

import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcAccountSnapshot;
import dev.synerio.api.EmcBridgeService;
import dev.synerio.api.ItemFilter;
import dev.synerio.core.VirtualSlotRegistry;
import dev.synerio.core.VirtualSlotTable;

import java.util.Objects;

/**
 * A cached picture of one account's output slots, shared by the slot calls of an
 * item handler so the slot table is only reconciled when something moved.
 */
final class VirtualInventoryView {

    private final EmcBridgeService service;
    private final VirtualSlotRegistry registry;
    /**
     * Together with the account, this id picks this view's table in the registry.
     */
    private final long viewId;

    /** The knowledge generation last reconciled against; {@code MIN_VALUE} means never. */
    private long reconciledKnowledgeGeneration = Long.MIN_VALUE;

    /** The most recent result, reused while the service returns the same snapshot. */
    private State cachedState;

    /** The filter the table was last reconciled against, compared by value. */
    private ItemFilter reconciledFilter;

    VirtualInventoryView(EmcBridgeService service, VirtualSlotRegistry registry, long viewId) {
        this.service = Objects.requireNonNull(service, "service");
        this.registry = Objects.requireNonNull(registry, "registry");
        this.viewId = viewId;
    }

    /**
     * Bring the table into line with whatever the service now reports.
     *
     * <p>The table is reconciled when the knowledge generation moved, when the
     * filter changed, when the table still has pending work, or when it was never
     * built. Nothing is reconciled for a non-writable account unless the filter is
     * a whitelist, which defines the slots on its own.
     */
    State refresh(EmcAccountId account, ItemFilter outputFilter) {
        EmcAccountSnapshot snapshot = service.snapshot(account);

        // A hit needs the very same instance and filter. An equal but newly built snapshot still
        // goes through the checks below.
        if (cachedState != null && cachedState.snapshot() == snapshot && outputFilter.equals(reconciledFilter)) {
            // Same snapshot instance and filter as last time: nothing to redo.
            return cachedState;
        }

        VirtualSlotTable table = registry.table(viewId, account);

        // Record equality compares the entries in order, so the same keys reordered count as a
        // change.
        boolean filterChanged = !outputFilter.equals(reconciledFilter);

        // For a read-only account under ALL or BLACKLIST, the table is left as it was, but a fresh
        // State is still cached.
        if (snapshot.isWritable() || outputFilter.mode() == ItemFilter.FilterMode.WHITELIST) {
            boolean knowledgeChanged = snapshot.knowledgeGeneration() != reconciledKnowledgeGeneration;
            // A pass that was cut short leaves pending work to come back for.
            boolean unsettled = table.pendingCount() > 0;

            if (knowledgeChanged || unsettled || filterChanged || !table.isBuilt()) {
                table.reconcile(outputFilter.resolveOutput(snapshot.knownItems()));
                // The generation and filter are recorded only after a reconcile, so a skipped pass
                // is tried again next time.
                reconciledKnowledgeGeneration = snapshot.knowledgeGeneration();
                reconciledFilter = outputFilter;
            }
        }

        cachedState = new State(snapshot, table);
        return cachedState;
    }

    void invalidate() {
        // MIN_VALUE differs from the 0 that an unavailable snapshot carries, and a null filter
        // equals no real filter. The next refresh therefore reconciles.
        reconciledKnowledgeGeneration = Long.MIN_VALUE;
        reconciledFilter = null;
        cachedState = null;
    }

    /** The view is going away: release it in the registry and drop the cache. */
    void discard() {
        // The registry is released before the local cache is cleared.
        registry.discardView(viewId);
        invalidate();
    }

    long viewId() {
        return viewId;
    }

    /**
     * @param snapshot the service's snapshot as of this refresh
     * @param table which items own which slot
     */
    record State(EmcAccountSnapshot snapshot, VirtualSlotTable table) {

        /** Whether the account can be acted on at all. */
        boolean isWritable() {
            return this.snapshot.isWritable();
        }
    }
}
