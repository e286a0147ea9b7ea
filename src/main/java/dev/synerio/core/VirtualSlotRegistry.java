package dev.synerio.core;

import dev.synerio.api.EmcAccountId;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntSupplier;

/**
 * Mints view ids and owns their slot tables.
 *
 * <p>The registry issues monotonically increasing ids starting at {@code 1}
 * and keeps one {@link VirtualSlotTable} per id. Ids are never reused
 * within the registry's lifetime.
 */
public final class VirtualSlotRegistry {

    /**
     * Starting at 1 means 0 is never returned as a minted id.
     */
    private final AtomicLong nextViewId = new AtomicLong(1L);
    private final Map<Long, Entry> views = new HashMap<>();
    private final IntSupplier maxNewSlotsPerReconcile;

    public VirtualSlotRegistry() {
        this(() -> VirtualSlotTable.DEFAULT_MAX_NEW_SLOTS_PER_RECONCILE);
    }

    /**
     * The supplier is asked only when a table is created, so a changed cap applies to later tables
     * only; a negative value makes VirtualSlotTable throw IllegalArgumentException.
     */
    public VirtualSlotRegistry(IntSupplier maxNewSlotsPerReconcile) {
        this.maxNewSlotsPerReconcile = Objects.requireNonNull(
                maxNewSlotsPerReconcile, "maxNewSlotsPerReconcile");
    }

    /** Allocates a fresh, never-before-used view id. */
    public long allocateViewId() {
        return nextViewId.getAndIncrement();
    }

    /**
     * Returns the slot table for {@code viewId}, creating an empty one
     * the first time the id is seen. A known id requested for a
     * different account gets a new, empty table for that account, so one
     * account's table is never served to another.
     */
    public VirtualSlotTable table(long viewId, EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        // Any id is accepted here, including one never returned by allocateViewId.
        Entry entry = views.get(viewId);
        // Replacing the entry drops the other account's table and its slot positions; the new
        // table is unbuilt until its first reconcile.
        if (entry == null || !entry.account().equals(account)) {
            entry = new Entry(account, new VirtualSlotTable(maxNewSlotsPerReconcile.getAsInt()));
            views.put(viewId, entry);
        }
        return entry.table();
    }

    /** Drops a view's slot table. */
    public void discardView(long viewId) {
        // Removing an unknown id does nothing; a later table() call for that id starts empty.
        views.remove(viewId);
    }

    /** Drops every slot table. */
    public void discardAll() {
        views.clear();
    }

    public int viewCount() {
        return views.size();
    }

    /** One minted view: its owning account and its slot table. */
    private record Entry(EmcAccountId account, VirtualSlotTable table) {
    }
}
