package dev.synerio.core;

import dev.synerio.api.BridgeItemKey;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * The per-view slot table for the virtual items view.
 *
 * <p>Output slot indices are stable, append-only positions: a newly known
 * item is appended to the end of the table, and a slot whose item is no
 * longer known is never removed or shifted — it becomes an inactive
 * tombstone, and is reactivated if the same item becomes known again.
 *
 * <p>Each reconcile appends at most {@code maxNewSlotsPerReconcile} new
 * slots; surplus new items wait as pending, in sorted order, for later
 * reconciles.
 *
 * <p>A slot index maps to either an active key, an inactive tombstone
 * (remembered key, not active), or is out of range.
 */
public final class VirtualSlotTable {

    /** Default number of new slots appended per reconcile. */
    public static final int DEFAULT_MAX_NEW_SLOTS_PER_RECONCILE = 512;

    /** Per-reconcile append cap; {@code 0} means no cap. */
    private final int maxNewSlotsPerReconcile;

    /** Append-only: index {@code i} is forever this slot's position. */
    private final List<BridgeItemKey> slotKeys = new ArrayList<>();
    /** Key → position, for O(1) addressed operations. */
    private final Map<BridgeItemKey, Integer> indexByKey = new HashMap<>();
    /** Bit {@code i} set ⇔ slot {@code i} is active (not a tombstone). */
    private final BitSet activeSlots = new BitSet();
    /** Known keys that have no position yet, in sorted append order. */
    private final TreeSet<BridgeItemKey> pendingNew = new TreeSet<>();
    /**
     * Set by the first reconcile, even one with an empty known set.
     */
    private boolean built;

    public VirtualSlotTable() {
        this(DEFAULT_MAX_NEW_SLOTS_PER_RECONCILE);
    }

    /** @throws IllegalArgumentException if {@code maxNewSlotsPerReconcile < 0} */
    public VirtualSlotTable(int maxNewSlotsPerReconcile) {
        // Zero is allowed and means no cap.
        if (maxNewSlotsPerReconcile < 0) {
            throw new IllegalArgumentException(
                    "cap must not be negative: " + maxNewSlotsPerReconcile);
        }
        this.maxNewSlotsPerReconcile = maxNewSlotsPerReconcile;
    }

    /**
     * Reconciles this view with the current known-item set: tombstones
     * slots whose key is no longer known, reactivates tombstones whose key
     * is known again, queues new keys as pending and appends as many of
     * them as the cap allows.
     *
     * @throws NullPointerException if {@code knownItems} is null
     */
    public ReconcileStats reconcile(Set<BridgeItemKey> knownItems) {
        Objects.requireNonNull(knownItems, "knownItems");

        boolean changed = false;

        // 1. Tombstone active slots whose key is no longer known.
        for (int i = activeSlots.nextSetBit(0); i >= 0; i = activeSlots.nextSetBit(i + 1)) {
            if (!knownItems.contains(slotKeys.get(i))) {
                activeSlots.clear(i);
                changed = true;
            }
        }

        // 2. Queue positionless keys as pending; reactivate known tombstones.
        for (BridgeItemKey key : knownItems) {
            Integer index = indexByKey.get(key);
            if (index == null) {
                // add returns false for a key already pending, so a key waiting across reconciles
                // does not count as a change.
                changed |= pendingNew.add(key);
            } else if (!activeSlots.get(index)) {
                activeSlots.set(index);
                changed = true;
            }
        }

        // 3. Forget pending keys that are no longer known.
        changed |= pendingNew.removeIf(key -> !knownItems.contains(key));

        // 4. Append pending keys in sorted order, up to the cap.
        int appended = drainPending();
        this.built = true;
        return new ReconcileStats(activeCount(), tombstoneCount(), pendingNew.size(),
                appended, changed || appended > 0);
    }

    private int drainPending() {
        if (pendingNew.isEmpty()) {
            return 0;
        }
        // Cap 0 becomes Integer.MAX_VALUE, so every pending key is appended in one reconcile.
        int budget = maxNewSlotsPerReconcile == 0 ? Integer.MAX_VALUE : maxNewSlotsPerReconcile;
        int appended;
        for (appended = 0; appended < budget && !pendingNew.isEmpty(); appended++) {
            // pollFirst takes the smallest key, so new positions follow sorted key order.
            BridgeItemKey key = pendingNew.pollFirst();
            // The new index is always the current size, which keeps slotKeys, indexByKey and the
            // active bits in step.
            int index = slotKeys.size();
            slotKeys.add(key);
            indexByKey.put(key, index);
            activeSlots.set(index);
        }
        return appended;
    }

    /** True once the first reconcile has built the table. */
    public boolean isBuilt() {
        return built;
    }

    /** Total output slots ever allocated (active + tombstones). */
    public int size() {
        return slotKeys.size();
    }

    /** Active output slots. */
    public int activeCount() {
        return activeSlots.cardinality();
    }

    /** Inactive tombstone slots. */
    public int tombstoneCount() {
        // Tombstones are derived, never stored: 10 allocated slots with 7 active bits give 3.
        return slotKeys.size() - activeSlots.cardinality();
    }

    /** Known items currently waiting for a slot. */
    public int pendingCount() {
        return pendingNew.size();
    }

    /** Whether {@code outputIndex} is inside the allocated slot range. */
    public boolean isValidIndex(int outputIndex) {
        return outputIndex >= 0 && outputIndex < slotKeys.size();
    }

    /** Whether {@code outputIndex} is an active slot. */
    public boolean isActive(int outputIndex) {
        return isValidIndex(outputIndex) && activeSlots.get(outputIndex);
    }

    /** The item key at an active slot, or {@code null} for tombstone/invalid slots. */
    public BridgeItemKey activeKeyAt(int outputIndex) {
        return isActive(outputIndex) ? slotKeys.get(outputIndex) : null;
    }

    /** The item key at any allocated slot, tombstones included, or {@code null} if out of range. */
    public BridgeItemKey rememberedKeyAt(int outputIndex) {
        return isValidIndex(outputIndex) ? slotKeys.get(outputIndex) : null;
    }

    /** The slot index of {@code key}, or {@code -1} if it has none. */
    public int indexOf(BridgeItemKey key) {
        // A null key throws rather than returning -1; a key still pending returns -1.
        Integer index = indexByKey.get(Objects.requireNonNull(key, "key"));
        return index == null ? -1 : index;
    }

    /** What one {@link #reconcile} did, mostly for tests and diagnostics. */
    public record ReconcileStats(int activeSlots, int tombstones, int pending,
                                 int appended, boolean changed) {
    }
}
