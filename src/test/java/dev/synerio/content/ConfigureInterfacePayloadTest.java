/*
 * Checks ConfigureInterfacePayload both as bytes and in play. The bytes test is a round trip
 * through a FriendlyByteBuf. The play tests use screen clicks in a ConsoleHost, whose packets the
 * server applies on its next tick. The after helper runs host lines and reads the server's block
 * entity: with no lines it reads without ticking, and an empty line just lets a tick pass. Each
 * play test builds its own host in the temporary world directory.
 */
package dev.synerio.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.InterfaceMode;
import dev.synerio.api.ItemFilter;
import dev.synerio.api.ItemFilter.FilterMode;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleHost;

class ConfigureInterfacePayloadTest {

    private static final BlockPos NEAR = new BlockPos(0, 64, 0);
    private static final BlockPos FAR = new BlockPos(100, 64, 100);
    private static final BlockPos UNBOUND = new BlockPos(2, 64, 0);

    @TempDir
    Path world;

    private ConsoleHost host;

    /** Runs the lines, one tick each, and returns the server's block entity at pos. */
    private EmcInterfaceBlockEntity after(BlockPos pos, String... lines) {
        for (String line : lines) {
            host.run(line);
        }
        return (EmcInterfaceBlockEntity) host.level().m_7702_(pos);
    }

    @Test
    void payloadSurvivesEncodeAndDecode() {
        // One payload carries an item and a negative y, the other carries no item, so both shapes
        // of the optional field are encoded.
        for (ConfigureInterfacePayload sent : List.of(
                new ConfigureInterfacePayload(ConfigureInterfacePayload.Action.SET_OUTPUT, new BlockPos(-5, -64, 300),
                        Optional.of(new ResourceLocation("minecraft:diamond"))),
                new ConfigureInterfacePayload(ConfigureInterfacePayload.Action.CYCLE_INTERFACE_MODE, NEAR,
                        Optional.empty()))) {
            FriendlyByteBuf buffer = new FriendlyByteBuf();
            ConfigureInterfacePayload.encode(sent, buffer);
            assertEquals(sent, ConfigureInterfacePayload.decode(buffer));
            // No bytes left means decode read exactly what encode wrote.
            assertEquals(0, buffer.readableBytes());
        }
    }

    @Test
    void modeClickIsAppliedNextTickOnlyForOwnerOperatorOrUnboundWithinReach() {
        host = new ConsoleHost(world);
        // Here bob is the operator and carol a stranger. The far interface lies beyond alice's
        // reach and fake's interface stays unbound. The last click is on the mode button.
        after(NEAR, "join alice", "join carol", "join bob op", "place alice 0 64 0", "place alice 100 64 100",
                "place fake 2 64 0", "use alice 0 64 0", "click 20 65");
        // Read without ticking, so the click's packet is not applied yet.
        assertEquals(InterfaceMode.BOTH, after(NEAR).mode(), "applied on the server thread's next tick");
        assertEquals(InterfaceMode.INSERT_ONLY, after(NEAR, "").mode());
        EmcInterfaceBlockEntity client = (EmcInterfaceBlockEntity) Minecraft.m_91087_().level.m_7702_(NEAR);
        assertEquals(InterfaceMode.INSERT_ONLY, client.mode(), "the change reaches the client");

        assertEquals(InterfaceMode.INSERT_ONLY, after(NEAR, "use carol 0 64 0", "click 20 65", "").mode(), "stranger");
        // Operator bob cycles INSERT_ONLY to EXTRACT_ONLY.
        assertEquals(InterfaceMode.EXTRACT_ONLY, after(NEAR, "use bob 0 64 0", "click 20 65", "").mode(), "operator");
        assertEquals(InterfaceMode.BOTH, after(FAR, "use alice 100 64 100", "click 20 65", "").mode(), "out of reach");
        // Anyone may change an unbound interface, so carol's click takes it from BOTH to
        // INSERT_ONLY.
        assertEquals(InterfaceMode.INSERT_ONLY, after(UNBOUND, "use carol 2 64 0", "click 20 65", "").mode(), "unbound");
    }

    @Test
    void itemClicksSetTheOutputAndToggleInputEntriesLeavingTheOtherSide() {
        host = new ConsoleHost(world);
        after(NEAR, "join alice", "place alice 0 64 0", "use alice 0 64 0");
        ItemFilter diamondOnly = ItemFilter.single(BridgeItemKey.of("minecraft:diamond"));
        BridgeItemKey pearl = BridgeItemKey.of("minecraft:ender_pearl");
        BridgeItemKey stick = BridgeItemKey.of("minecraft:stick");

        // A click at 120,60 with an item in hand sets the output to that item alone and leaves the
        // input at allow-all.
        EmcInterfaceBlockEntity set = after(NEAR, "click 120 60 carrying diamond", "");
        assertEquals(diamondOnly, set.outputFilter(), "SET_OUTPUT");
        assertEquals(ItemFilter.ALLOW_ALL, set.inputFilter());

        // 120,92 and 138,92 are input entry slots. A click holding an item adds it to the entries
        // while the input mode stays ALL.
        EmcInterfaceBlockEntity added = after(NEAR, "click 120 92 carrying ender_pearl", "",
                "click 138 92 carrying stick", "");
        assertEquals(new ItemFilter(FilterMode.ALL, List.of(pearl, stick)), added.inputFilter(), "TOGGLE_INPUT_ENTRY adds");
        assertEquals(diamondOnly, added.outputFilter());

        // Clicking again with an item already listed removes it.
        EmcInterfaceBlockEntity removed = after(NEAR, "click 120 92 carrying ender_pearl", "");
        assertEquals(new ItemFilter(FilterMode.ALL, List.of(stick)), removed.inputFilter(), "TOGGLE_INPUT_ENTRY removes");
        assertEquals(diamondOnly, removed.outputFilter());

        // The input mode cycles from ALL to WHITELIST and keeps its entries.
        EmcInterfaceBlockEntity cycled = after(NEAR, "click 20 109", "");
        assertEquals(new ItemFilter(FilterMode.WHITELIST, List.of(stick)), cycled.inputFilter(), "CYCLE_INPUT_MODE");

        assertEquals(ItemFilter.none(), after(NEAR, "click 120 60 right", "").outputFilter(), "DISABLE_OUTPUT");
        assertEquals(ItemFilter.ALLOW_ALL, after(NEAR, "click 120 60", "").outputFilter(), "CLEAR_OUTPUT");
        // None of the output clicks touched the input filter.
        assertEquals(new ItemFilter(FilterMode.WHITELIST, List.of(stick)), after(NEAR).inputFilter());
    }
}
