/*
 * Checks how the interface's block entity is written to disk and sent to clients. Before each
 * test, alice places and owns the interface at POS in a fresh ConsoleHost. Saved data keeps the
 * owner. The update tag carries configuration, last note and balance, but not the owner. A client
 * copy given a damaged tag falls back field by field. Lines run straight on the host, one tick
 * each, and at reads the entity from either the server or the client level.
 */
package dev.synerio.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.InterfaceMode;
import dev.synerio.api.ItemFilter;
import dev.synerio.api.ItemFilter.FilterMode;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleHost;

class EmcInterfaceBlockEntityTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final ItemFilter DIAMOND_ONLY = ItemFilter.single(BridgeItemKey.of("minecraft:diamond"));

    private ConsoleHost host;
    private UUID alice;

    @BeforeEach
    void placeAlicesInterface(@TempDir Path world) {
        host = new ConsoleHost(world);
        host.run("join alice");
        host.run("place alice 0 64 0");
        // alice's UUID is taken from the host's player, so owner checks need no fixed value.
        alice = host.player("alice").m_20148_();
    }

    /** The server's block entity, or the client's copy of it. */
    private EmcInterfaceBlockEntity at(boolean client) {
        return (EmcInterfaceBlockEntity) (client ? Minecraft.m_91087_().level : host.level()).m_7702_(POS);
    }

    @Test
    void savedDataHoldsOwnerAndNonDefaultConfigurationAndLoadsBack() {
        CompoundTag fresh = at(false).saveWithoutMetadata();
        assertEquals(Set.of("Owner"), fresh.m_128431_(), "default mode and allow-all filters are left out");
        assertEquals(alice, fresh.m_128342_("Owner"));

        // Opens the menu and adds an ender pearl to the input entries, with an empty line to tick
        // so the packet is applied. Then cycles the mode to insert only and sets a diamond-only
        // output.
        for (String line : List.of("use alice 0 64 0", "click 120 92 carrying ender_pearl", "",
                "use alice 0 64 0 sneak", "/synerio filter 0 64 0 output minecraft:diamond")) {
            host.run(line);
        }
        CompoundTag saved = at(false).saveWithoutMetadata();
        assertEquals(alice, saved.m_128342_("Owner"));
        // The mode is stored under its lowercase serialised name.
        assertEquals("insert_only", saved.m_128461_("Mode"));
        assertTrue(saved.m_128441_("InputFilter"), "an allow-all filter with entries keeps them");
        // The output filter is stored as its own compound with a Mode string.
        assertEquals("WHITELIST", saved.m_128469_("OutputFilter").m_128461_("Mode"));

        EmcInterfaceBlockEntity before = at(false);
        host.run("restart");
        EmcInterfaceBlockEntity loaded = at(false);
        // A restart gives a new entity, so the values below were read back from saved data.
        assertNotSame(before, loaded);
        assertEquals(alice, loaded.account().orElseThrow().playerId());
        assertEquals(InterfaceMode.INSERT_ONLY, loaded.mode());
        assertEquals(new ItemFilter(FilterMode.ALL, List.of(BridgeItemKey.of("minecraft:ender_pearl"))),
                loaded.inputFilter());
        assertEquals(DIAMOND_ONLY, loaded.outputFilter());
        assertTrue(at(true).account().isEmpty(), "the client copy never learns the owner");
    }

    @Test
    void updateTagCarriesConfigurationNoteAndBalanceButNeverTheOwner() {
        // Sets the mode to insert only and the output to diamond only, opens the menu, then burns
        // 3 cobblestone given without a namespace.
        for (String line : List.of("use alice 0 64 0 sneak", "/synerio filter 0 64 0 output minecraft:diamond",
                "use alice 0 64 0", "insert 0 64 0 cobblestone 3")) {
            host.run(line);
        }
        EmcInterfaceBlockEntity server = at(false);
        CompoundTag tag = server.m_5995_();
        assertFalse(tag.m_128441_("Owner"));
        assertEquals("insert_only", tag.m_128461_("Mode"));
        assertTrue(tag.m_128441_("OutputFilter"));
        // EMC amounts travel as decimal strings. The 3 cobblestone burn for 3 EMC, and 3 is also
        // the whole balance.
        assertEquals("3", tag.m_128469_("LastTransaction").m_128461_("Emc"));
        assertEquals("3", tag.m_128461_("Balance"));

        EmcInterfaceBlockEntity client = at(true);
        assertTrue(client.account().isEmpty(), "the client copy never learns the owner");
        assertEquals(InterfaceMode.INSERT_ONLY, client.mode());
        assertEquals(DIAMOND_ONLY, client.outputFilter());
        assertNotNull(server.lastTransaction());
        // The note is compared by value, server against client.
        assertEquals(server.lastTransaction(), client.lastTransaction());
        assertEquals("3", client.displayBalance());
    }

    @Test
    void damagedUpdateTagFallsBackInsteadOfFailing() {
        for (String line : List.of("/synerio filter 0 64 0 output minecraft:diamond",
                "/synerio filter 0 64 0 input blacklist minecraft:stick", "insert 0 64 0 cobblestone 3")) {
            host.run(line);
        }
        EmcInterfaceBlockEntity client = at(true);
        assertNotNull(client.lastTransaction());

        // Three separate damages: a non-numeric amount, a missing balance and an unknown filter
        // mode. Each is checked below on its own.
        CompoundTag tag = at(false).m_5995_();
        tag.m_128469_("LastTransaction").m_128359_("Emc", "not-a-number");
        tag.remove("Balance");
        tag.m_128469_("InputFilter").m_128359_("Mode", "SOMETIMES");
        // Applied straight to the client copy, as a received update would be.
        client.handleUpdateTag(tag);

        assertNull(client.lastTransaction(), "a bad note leaves no note");
        assertEquals("-", client.displayBalance());
        assertEquals(ItemFilter.ALLOW_ALL, client.inputFilter(), "an unknown filter mode allows all");
        assertEquals(DIAMOND_ONLY, client.outputFilter(), "the rest of the tag still applies");
    }
}
