/*
 * Tests how VirtualSlotTable gives each item key a stable slot index across reconciles, and how
 * VirtualSlotRegistry hands out one table per view. reconcile takes the full current key set and
 * returns ReconcileStats; here the third component matches pending() and the fourth equals the
 * slots created in that pass. A table built with a cap creates at most that many slots per pass
 * and leaves the rest pending for later passes.
 */
package dev.synerio.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.core.VirtualSlotTable.ReconcileStats;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class VirtualSlotTableTest {
    private static final BridgeItemKey A = BridgeItemKey.of("m:a");
    private static final BridgeItemKey B = BridgeItemKey.of("m:b");
    private static final BridgeItemKey C = BridgeItemKey.of("m:c");
    private static final BridgeItemKey D = BridgeItemKey.of("m:d");
    private static final BridgeItemKey E = BridgeItemKey.of("m:e");

    @Test
    void slotsKeepTheirPositionsAndNewKeysAppendInSortedOrder() {
        VirtualSlotTable table = new VirtualSlotTable();
        // Set.of has no fixed order, yet C lands at 2, so a new table assigns slots in sorted key
        // order: A at 0, B at 1, C at 2.
        table.reconcile(Set.of(C, A, B));
        assertEquals(C, table.activeKeyAt(2));

        assertTrue(table.reconcile(Set.of(A, C)).changed());
        // Dropping B leaves slot 1 empty but still remembering B, and C does not move up.
        assertNull(table.activeKeyAt(1));
        assertEquals(B, table.rememberedKeyAt(1));
        assertEquals(C, table.activeKeyAt(2));
        assertFalse(table.reconcile(Set.of(A, C)).changed());

        // B returns to its remembered slot 1, so no slot is created.
        assertEquals(new ReconcileStats(3, 0, 0, 0, true), table.reconcile(Set.of(A, B, C)));
        assertEquals(1, table.indexOf(B));

        BridgeItemKey first = BridgeItemKey.of("m:0"); // sorts before every existing key
        // m:0 and m:e are appended after C in sorted order, at 3 and 4, instead of going ahead of
        // A.
        assertEquals(new ReconcileStats(5, 0, 0, 2, true), table.reconcile(Set.of(E, first, A, B, C)));
        assertEquals(A, table.activeKeyAt(0));
        assertEquals(first, table.activeKeyAt(3));
        assertEquals(E, table.activeKeyAt(4));
    }

    @Test
    void capLeavesSurplusPendingAndForgottenPendingKeysAreDropped() {
        VirtualSlotTable table = new VirtualSlotTable(2);
        Set<BridgeItemKey> all = Set.of(E, D, C, B, A);
        // With cap 2, A and B get slots while C, D and E wait, so C has no index yet; the next
        // pass adds C and D and leaves E.
        assertEquals(new ReconcileStats(2, 0, 3, 2, true), table.reconcile(all));
        assertEquals(-1, table.indexOf(C));
        assertEquals(new ReconcileStats(4, 0, 1, 2, true), table.reconcile(all));
        assertEquals(3, table.indexOf(D));

        // E left the input while still pending, so it is dropped without ever getting a slot; the
        // pass still counts as changed, and the next identical pass does not.
        assertEquals(new ReconcileStats(4, 0, 0, 0, true), table.reconcile(Set.of(A, B, C, D)));
        assertEquals(-1, table.indexOf(E));
        assertFalse(table.reconcile(Set.of(A, B, C, D)).changed());

        Set<BridgeItemKey> many = IntStream.range(0, 600)
            .mapToObj(i -> BridgeItemKey.of("m:" + i)).collect(Collectors.toSet());
        // A cap of 0 places no limit: all 600 keys get slots in one pass.
        assertEquals(new ReconcileStats(600, 0, 0, 600, true), new VirtualSlotTable(0).reconcile(many));
    }

    @Test
    void registryGivesAnotherAccountAFreshTableAndForgetsDiscardedViews() {
        // The supplier's 1 acts as the per-pass cap here, which is why reconciling A and B leaves
        // one key pending.
        VirtualSlotRegistry registry = new VirtualSlotRegistry(() -> 1);
        EmcAccountId alice = EmcAccountId.of(new UUID(0, 1));
        EmcAccountId bob = EmcAccountId.of(new UUID(0, 2));
        long view = registry.allocateViewId();

        VirtualSlotTable aliceTable = registry.table(view, alice);
        assertEquals(1, aliceTable.reconcile(Set.of(A, B)).pending());
        assertSame(aliceTable, registry.table(view, alice));

        // A view holds one table at a time: asking for bob's gives a new unbuilt table, and asking
        // for alice again afterwards gives yet another new one, not her first.
        VirtualSlotTable bobTable = registry.table(view, bob);
        assertFalse(bobTable.isBuilt());
        VirtualSlotTable aliceAgain = registry.table(view, alice);
        assertNotSame(aliceTable, aliceAgain);

        aliceAgain.reconcile(Set.of(A));
        // After discardView the view has no table left, so the next request starts from scratch.
        registry.discardView(view);
        VirtualSlotTable afterDiscard = registry.table(view, alice);
        assertNotSame(aliceAgain, afterDiscard);
        assertFalse(afterDiscard.isBuilt());
    }
}
