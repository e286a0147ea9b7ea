/*
 * Checks ItemFilter's three modes and its plus and minus, which return a new filter only on
 * change. Also checks InterfaceMode's cycle, its direction gates and its parsing of serialised
 * names. Uses plain keys, with no game running.
 */
package dev.synerio.api;

import static dev.synerio.api.InterfaceMode.*;
import static dev.synerio.api.ItemFilter.FilterMode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ItemFilterTest {
    private static final BridgeItemKey A = BridgeItemKey.of("m:a");
    private static final BridgeItemKey B = BridgeItemKey.of("m:b");
    private static final BridgeItemKey C = BridgeItemKey.of("m:c");
    private static final BridgeItemKey UNKNOWN = BridgeItemKey.of("m:unknown");

    @Test
    void eachFilterModeAllowsAndResolvesItsOwnSet() {
        // Unsorted and mutable, so the asserts can show that resolveOutput keeps the order of
        // known and never changes the list.
        List<BridgeItemKey> known = new ArrayList<>(List.of(C, A, B));

        // ALL ignores its entries: it allows everything and resolves to every known item.
        ItemFilter all = new ItemFilter(ALL, List.of(A));
        assertTrue(all.allows(A) && all.allows(UNKNOWN) && all.isUnrestricted());
        assertEquals(known, List.copyOf(all.resolveOutput(known)));

        ItemFilter whitelist = new ItemFilter(WHITELIST, List.of(B, UNKNOWN));
        assertTrue(whitelist.allows(UNKNOWN));
        assertFalse(whitelist.allows(A) || whitelist.isUnrestricted() || whitelist.isEmptyWhitelist());
        // A whitelist resolves to its own entries in its own order, even entries absent from
        // known.
        assertEquals(List.of(B, UNKNOWN), List.copyOf(whitelist.resolveOutput(known)));
        assertTrue(ItemFilter.none().isEmptyWhitelist());
        assertFalse(ItemFilter.none().allows(A) || ItemFilter.none().isUnrestricted());

        ItemFilter blacklist = new ItemFilter(BLACKLIST, List.of(A));
        assertTrue(blacklist.allows(UNKNOWN));
        assertFalse(blacklist.allows(A) || blacklist.isUnrestricted());
        // The blacklist drops A and keeps C then B, in the order of known.
        assertEquals(List.of(C, B), List.copyOf(blacklist.resolveOutput(known)));
        assertEquals(List.of(C, A, B), known);
        // An empty blacklist blocks nothing, so it counts as unrestricted.
        ItemFilter emptyBlacklist = new ItemFilter(BLACKLIST, List.of());
        assertTrue(emptyBlacklist.isUnrestricted());
        assertFalse(emptyBlacklist.isEmptyWhitelist());
    }

    @Test
    void plusAndMinusReturnTheSameInstanceWhenNothingChanges() {
        ItemFilter filter = ItemFilter.single(A);
        // assertSame, not equality: adding an entry already present, or removing one that is
        // absent, returns the filter itself.
        assertSame(filter, filter.plus(A));
        assertSame(filter, filter.minus(B));
        assertEquals(new ItemFilter(WHITELIST, List.of(A, B)), filter.plus(B));
        assertTrue(filter.minus(A).isEmptyWhitelist());
    }

    @Test
    void interfaceModesCycleGateDirectionsAndParseWithFallbackToBoth() {
        // values() runs BOTH, INSERT_ONLY, EXTRACT_ONLY, DISABLED, so next steps to the following
        // constant and DISABLED wraps to BOTH.
        assertEquals(List.of(INSERT_ONLY, EXTRACT_ONLY, DISABLED, BOTH),
            Arrays.stream(InterfaceMode.values()).map(InterfaceMode::next).toList());
        assertEquals(List.of(BOTH, INSERT_ONLY),
            Arrays.stream(InterfaceMode.values()).filter(InterfaceMode::allowsInsertion).toList());
        assertEquals(List.of(BOTH, EXTRACT_ONLY),
            Arrays.stream(InterfaceMode.values()).filter(InterfaceMode::allowsExtraction).toList());

        for (InterfaceMode mode : InterfaceMode.values()) {
            assertSame(mode, fromSerialisedName(mode.serialisedName()));
        }
        assertSame(BOTH, fromSerialisedName(null));
        // The constant's name is not its serialised name, so it falls back to BOTH, like null
        // does.
        assertSame(BOTH, fromSerialisedName("EXTRACT_ONLY"));
    }
}
