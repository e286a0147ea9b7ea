/*
 * Drives the mod end to end through a ConsoleHost. Each test feeds text lines, one tick per line,
 * then checks the printed output, the server and client block entities, and alice's ProjectE
 * knowledge provider. A fresh host over a new temporary world is built before each test, so no
 * state carries from one test to the next. Most steps go through run, which also refreshes the
 * alice field, so balance checks read the provider that is current after those lines. Words such
 * as join, place, use, insert, extract, click and restart are host verbs, and lines starting with
 * a slash are commands.
 */
package dev.synerio;

import static org.junit.jupiter.api.Assertions.*;

import dev.synerio.api.*;
import dev.synerio.content.BridgeServices;
import dev.synerio.content.EmcInterfaceBlockEntity;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.*;
import javax.imageio.ImageIO;
import moze_intel.projecte.api.capabilities.*;
import moze_intel.projecte.api.proxy.ITransmutationProxy;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleHost;

/** One test per job of jobs.md, each driving the console host's verbs. */
class JobsTest {
    /**
     * The id of the player joined as alice, as the owner assertions show. Its first eight hex
     * digits are the owner label that operators see.
     */
    static final UUID ALICE = UUID.fromString("40f5db53-a47a-33ee-b1f6-db0e20deded4");
    static final BlockPos P = new BlockPos(0, 64, 0);
    static final BridgeItemKey DIRT = BridgeItemKey.of("minecraft:dirt");
    static final BridgeItemKey DIAMOND = BridgeItemKey.of("minecraft:diamond");
    /**
     * The listing of slot 0, the empty slot shown before any output slot. Expected listings are
     * built by appending to it.
     */
    static final String SLOT0 = "slot 0: 0 minecraft:air limit 64\n";

    /**
     * JUnit makes a new directory for each test. The world, the server config and screen.png are
     * all written under it.
     */
    @TempDir Path dir;
    ConsoleHost host;
    IKnowledgeProvider alice;

    @BeforeEach
    void start() {
        // A new host per test keeps worlds, players and balances from leaking between tests.
        host = new ConsoleHost(dir.resolve("world"));
    }

    /** Runs the lines (a tick each); returns what they printed, a line each. Also re-reads alice's provider. */
    private String run(String... lines) {
        // Lines run in order, and each printed line gets its own newline. Lines that print nothing
        // add nothing, so a silent run returns an empty string.
        String out = Stream.of(lines).flatMap(line -> host.run(line).stream()).map(l -> l + "\n").collect(Collectors.joining());
        // Looked up again after every run, because joining, leaving or restarting can replace the
        // provider that ITransmutationProxy hands out.
        alice = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(ALICE);
        return out;
    }

    private static EmcInterfaceBlockEntity at(Level level, BlockPos pos) {
        // Casts whatever the given level holds at pos, so the same helper serves the server level
        // and the client's level.
        return (EmcInterfaceBlockEntity) level.m_7702_(pos);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void j01_loadingRegistersContentConfigScreenAndCommands() throws Exception {
        // The use line opens the screen, so its title is printed. Status reports no live slot
        // views because no slots were listed.
        String out = run("join alice", "place alice 0 64 0", "use alice 0 64 0", "/synerio status");
        // Uses a raw ResourceKey because the four keys have different element types. Each registry
        // must hold synerio:emc_interface under the same id.
        for (ResourceKey key : List.of(Registries.f_256747_, Registries.f_256913_, Registries.f_256922_, Registries.f_256798_)) {
            assertTrue(BuiltInRegistries.byKey(key).m_7804_(new ResourceLocation("synerio", "emc_interface")), key.toString());
        }
        // Starting the host writes the server config with its defaults, and learnOnBurn is off by
        // default.
        assertTrue(Files.readString(dir.resolve("world/serverconfig/synerio-server.toml")).contains("learnOnBurn = false"));
        assertTrue(out.contains("screen opened: EMC Interface\n") && out.contains("live slot views: 0\n"), out);
    }

    @Test
    void j02_itemIsListedInTheFunctionalBlocksTabOnly() {
        String out = run("creative");
        assertTrue(out.contains("functional_blocks: [synerio:emc_interface]\n"), out);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of times "synerio:" occurs. It must occur only once, in the functional blocks
        // tab.
        assertEquals(1, out.split("synerio:", -1).length - 1, out);
    }

    @Test
    void j03_realPlacerOwnsFakePlacerLeavesUnboundAndIsToldInRed() {
        // The placer named fake has no EMC account, so the interface at 2,64,0 stays unbound and
        // fake is told so in red.
        String out = run("join alice", "place alice 0 64 0", "place fake 2 64 0");
        assertEquals(ALICE, at(host.level(), P).account().orElseThrow().playerId());
        assertTrue(at(host.level(), new BlockPos(2, 64, 0)).account().isEmpty());
        assertTrue(out.contains("[fake]: [red] No EMC account found; this interface is unbound\n"), out);
    }

    @Test
    void j04_openingTheMenuShowsOwnerLabelAvailabilityAndBalance() {
        // bob is neither owner nor operator, so the owner label is hidden from him. The balance of
        // 1234 prints with a thousands separator.
        String out = run("join alice", "join bob", "join carol op", "place alice 0 64 0", "place fake 2 64 0",
                "emc alice 1234", "use bob 0 64 0", "screen");
        assertTrue(out.contains(" Owner: hidden (online)\n") && out.contains(" 1,234 EMC\n"), out);
        // carol joined as an operator, so she sees the owner's UUID prefix.
        out = run("use carol 0 64 0", "screen");
        assertTrue(out.contains(" Owner: 40f5db53 (online)\n"), out);
        // After alice leaves, her balance can still be set and shown, but the owner is marked
        // offline and read only.
        out = run("leave alice", "emc alice 99", "use bob 0 64 0", "screen");
        assertTrue(out.contains(" Owner: hidden (offline, read only)\n") && out.contains(" 99 EMC\n"), out);
        // The unbound interface has no account, so its balance shows as a dash.
        out = run("use bob 2 64 0", "screen");
        assertTrue(out.contains(" No owner (unbound)\n") && out.contains(" - EMC\n"), out);
    }

    @Test
    void j05_sneakUseCyclesModeForOwnerOperatorOrAnyoneOnUnbound() {
        // Trace from the default BOTH. Alice cycles to INSERT_ONLY, bob is refused, operator carol
        // cycles to EXTRACT_ONLY, and bob may cycle the unbound interface to INSERT_ONLY. Every
        // use reports CONSUME, whether it was refused or not.
        String out = run("join alice", "join bob", "join carol op", "place alice 0 64 0", "place fake 2 64 0",
                "use alice 0 64 0 sneak", "use bob 0 64 0 sneak", "use carol 0 64 0 sneak", "use bob 2 64 0 sneak");
        assertTrue(out.endsWith("alice: [yellow] Mode: insert only\nuse: CONSUME\n"
                + "bob: [red] Only the owner or an operator can change the mode\nuse: CONSUME\n"
                + "carol: [yellow] Mode: extract only\nuse: CONSUME\nbob: [yellow] Mode: insert only\nuse: CONSUME\n"), out);
        assertEquals(InterfaceMode.EXTRACT_ONLY, at(host.level(), P).mode());
        // Two more cycles go from EXTRACT_ONLY to DISABLED to BOTH, and the message for BOTH is
        // green.
        assertTrue(run("use carol 0 64 0 sneak", "use carol 0 64 0 sneak").endsWith("carol: [green] Mode: insert and extract\nuse: CONSUME\n"));
    }

    @Test
    void j06_insertBurnsIntoOwnersEmc() {
        run("join alice", "place alice 0 64 0", "emc alice 100");
        // Simulate reports the full insert but leaves the balance at 100.
        assertEquals("inserted 64, handed back 0\n", run("insert 0 64 0 minecraft:cobblestone 64 simulate"));
        assertEquals(100, alice.getEmc().intValue());
        assertEquals("inserted 64, handed back 0\n", run("insert 0 64 0 minecraft:cobblestone 64"));
        assertEquals("inserted 2, handed back 0\n", run("insert 0 64 0 minecraft:iron_ingot 2"));
        // Cobblestone adds 1 EMC each and the two iron ingots add 512 together, so the total is
        // 100 + 64 + 512 = 676.
        assertEquals(100 + 64 + 512, alice.getEmc().intValue());
        // The client copy receives the last note and the balance as text.
        EmcInterfaceBlockEntity client = at(Minecraft.m_91087_().level, P);
        assertEquals(new TransactionNote(true, BridgeItemKey.of("minecraft:iron_ingot"), 2, BigInteger.valueOf(512)),
                client.lastTransaction());
        assertEquals("676", client.displayBalance());
        // A blacklisted item is handed back whole and burns nothing.
        assertTrue(run("/synerio filter 0 64 0 input blacklist minecraft:dirt", "insert 0 64 0 minecraft:dirt 3")
                .endsWith("inserted 0, handed back 3\n"));
        // Two sneak uses take the mode from BOTH through INSERT_ONLY to EXTRACT_ONLY, where
        // insertion is refused.
        assertTrue(run("use alice 0 64 0 sneak", "use alice 0 64 0 sneak", "insert 0 64 0 minecraft:cobblestone 1")
                .endsWith("inserted 0, handed back 1\n"));
        assertEquals(676, alice.getEmc().intValue());
        assertTrue(alice.getKnowledge().isEmpty(), "learnOnBurn is off by default");
    }

    @Test
    void j07_outputSlotsShowWhatTheBalanceBuysAndKeepTheirPlaces() {
        // With 20000 EMC, diamonds at 8192 each afford 2. The sword, dirt and pearl counts are
        // capped by each item's stack limit. Slots are listed here in id order, not learn order.
        run("join alice", "place alice 0 64 0", "emc alice 20000", "learn alice minecraft:ender_pearl",
                "learn alice minecraft:dirt", "learn alice minecraft:diamond", "learn alice minecraft:diamond_sword");
        String listed = SLOT0 + """
                slot 1: 2 minecraft:diamond limit 64
                slot 2: 1 minecraft:diamond_sword limit 1
                slot 3: 64 minecraft:dirt limit 64
                slot 4: 16 minecraft:ender_pearl limit 16
                """;
        assertEquals(listed, run("slots 0 64 0"));
        // Cobblestone would sort first by id, but a newly learned item takes the next free slot
        // and leaves existing slots in place.
        run("learn alice minecraft:cobblestone");
        assertEquals(listed + "slot 5: 64 minecraft:cobblestone limit 64\n", run("slots 0 64 0"));
    }

    @Test
    void j08_extractSpendsEmcWithinBalanceAndStackSize() {
        run("join alice", "place alice 0 64 0", "emc alice 20000", "learn alice minecraft:ender_pearl");
        // A pearl costs 1024, so 20000 would buy 19, but one extraction is capped at the pearl
        // stack size of 16.
        assertEquals("extracted 16 minecraft:ender_pearl\n", run("extract 0 64 0 1 64 simulate"));
        assertEquals(20000, alice.getEmc().intValue());
        assertEquals("extracted 16 minecraft:ender_pearl\n", run("extract 0 64 0 1 64"));
        assertEquals(20000 - 16 * 1024, alice.getEmc().intValue());
        // 20000 - 16384 leaves 3616, enough for 3 pearls. The 544 left after that buys none, so
        // the result is empty and shown as air.
        assertEquals("extracted 3 minecraft:ender_pearl\n", run("extract 0 64 0 1 64"));
        assertEquals("extracted 0 minecraft:air\n", run("extract 0 64 0 1 64"));
        assertEquals(20000 - 19 * 1024, alice.getEmc().intValue());
        // The empty extraction keeps the note from the last real one: 3 pearls for 3072.
        assertEquals(new TransactionNote(false, BridgeItemKey.of("minecraft:ender_pearl"), 3, BigInteger.valueOf(3072)),
                at(host.level(), P).lastTransaction());
    }

    @Test
    void j09_screenDrawsBalanceOwnerControlsFiltersLastTransactionOverlaysAndTooltips() throws Exception {
        // Input whitelists dirt and stone and output allows diamond only. The 3 dirt burned raise
        // the balance to 1,234,570.
        run("join alice", "place alice 0 64 0", "emc alice 1234567",
                "/synerio filter 0 64 0 input whitelist minecraft:dirt minecraft:stone",
                "/synerio filter 0 64 0 output minecraft:diamond", "insert 0 64 0 minecraft:dirt 3", "use alice 0 64 0");
        // Draws the screen with the point 20,65 on the mode button, whose tooltip lists the mode.
        String both = run("screen 20 65");
        for (String line : List.of(" 1,234,570 EMC", " Owner: 40f5db53 (online)", " Insert+Extract", " Items in & out", " Whitelist",
                "item 161,63 minecraft:diamond", " Diamond", "item 179,95 minecraft:stone", " In: Dirt x3 (+3 EMC)",
                "tooltip 66,72 Insert+Extract | Items in & out | Click to cycle")) {
            assertTrue(both.contains(line + "\n"), line + " in\n" + both);
        }
        var screen = (AbstractContainerScreen<?>) Minecraft.m_91087_().screen;
        // GUI coordinates are doubled to address pixels in screen.png.
        int x = (screen.getGuiLeft() + 14) * 2;
        int y = (screen.getGuiTop() + 103) * 2; // inside the input filter button
        int enabled = ImageIO.read(dir.resolve("screen.png").toFile()).getRGB(x, y);
        // In extract-only mode the input controls are still drawn but marked inactive, and the
        // pixel comparison checks they look different.
        String extractOnly = run("use alice 0 64 0 sneak", "use alice 0 64 0 sneak", "screen 20 109");
        assertTrue(extractOnly.contains(" Items out only\n")
                && extractOnly.contains("tooltip 66,116 Whitelist | Only listed items are accepted | Inactive in this mode\n"), extractOnly);
        assertNotEquals(enabled, ImageIO.read(dir.resolve("screen.png").toFile()).getRGB(x, y), "input control dimmed");
    }

    @Test
    void j10_screenClicksConfigureThroughACheckedPacket() {
        run("join alice", "join bob", "place alice 0 64 0", "place alice 10 64 0", "use alice 0 64 0");
        EmcInterfaceBlockEntity near = at(host.level(), P);
        // Clicks reach the server as a packet that is applied on a later tick. Each batch
        // therefore ends with a "#" line, which gives one more tick before the filters are read.
        assertEquals("click handled\nsound ui.button.click\n", run("click 120 60 carrying minecraft:diamond", "#"));
        assertEquals(ItemFilter.single(DIAMOND), near.outputFilter());
        // A right click on the output slot leaves an empty whitelist, and a plain click then
        // resets it to allow all.
        run("click 120 60 right", "#");
        assertEquals(ItemFilter.none(), near.outputFilter());
        run("click 120 60", "#");
        assertEquals(ItemFilter.ALLOW_ALL, near.outputFilter());
        // Adds dirt to the input entries, cycles the input mode from ALL to WHITELIST, and cycles
        // the interface mode from BOTH to INSERT_ONLY.
        run("click 120 90 carrying minecraft:dirt", "click 20 109", "click 20 65", "#");
        assertEquals(new ItemFilter(ItemFilter.FilterMode.WHITELIST, List.of(DIRT)), near.inputFilter());
        assertEquals(InterfaceMode.INSERT_ONLY, near.mode());
        run("use bob 0 64 0", "click 20 65", "use alice 10 64 0", "click 20 65", "#");
        assertEquals(InterfaceMode.INSERT_ONLY, near.mode(), "bob is neither owner nor operator");
        assertEquals(InterfaceMode.BOTH, at(host.level(), new BlockPos(10, 64, 0)).mode(), "alice is too far away");
    }

    @Test
    void j11_statusCountsLiveSlotViewsForOperatorsOnly() {
        run("join alice", "join bob", "place alice 0 64 0", "place alice 1 64 0", "slots 0 64 0", "slots 1 64 0");
        // Each interface whose slots were listed has one live slot view, so two listings give two.
        assertTrue(run("/synerio status").startsWith("Universal EMC Bridge status\n  live slot views: 2\n"));
        // bob is not an operator, so the command is not found for him at all.
        assertEquals("failure: Unknown or incomplete command\n", run("as bob /synerio status"));
    }

    @Test
    void j12_accountReportsByPlayerOrUuidAndRefusesABadUuid() {
        run("join alice", "place alice 0 64 0", "emc alice 10", "learn alice minecraft:ender_pearl",
                "insert 0 64 0 minecraft:cobblestone 1");
        // Availability is left as %s so one template checks both the online and the offline
        // report. The value of price generation is not checked.
        String report = "Account 40f5db53\n  availability: %s\n  quarantined: false\n  last successful operation tick: "
                + host.server().m_129921_() + "\n  last refusal: INSUFFICIENT_EMC\n  knowledge generation: 2\n  price generation: ";
        // After burning one cobblestone alice holds 11 EMC, short of the 1024 a pearl costs. The
        // extraction yields nothing and is recorded as INSUFFICIENT_EMC.
        String out = run("extract 0 64 0 1 1", "/synerio account alice");
        assertTrue(out.startsWith("extracted 0 minecraft:air\n" + report.formatted("ONLINE_WRITABLE")), out);
        // The offline account is addressed by its UUID instead of a player name.
        out = run("leave alice", "/synerio account " + ALICE);
        assertTrue(out.startsWith("alice left\n" + report.formatted("OFFLINE_READ_ONLY")), out);
        assertEquals("failure: Not a valid UUID: not-a-uuid\n", run("/synerio account not-a-uuid"));
    }

    @Test
    void j13_filterShowListsModeAndBothFilters() {
        run("join alice", "place alice 0 64 0", "use alice 0 64 0 sneak",
                "/synerio filter 0 64 0 input blacklist minecraft:dirt minecraft:stone");
        // The mode shows by its lowercase serialised name. The untouched output filter is ALL with
        // no entries.
        assertEquals("EMC interface at 0, 64, 0  mode=insert_only\n  input:  BLACKLIST [minecraft:dirt, minecraft:stone]\n"
                + "  output: ALL (no entries)\n", run("/synerio filter 0 64 0 show"));
        assertEquals("failure: No EMC interface at 3, 64, 3\n", run("/synerio filter 3 64 3 show"));
    }

    @Test
    void j14_filterOutputSetsOneItemOrAllAndSuggestsItemIds() {
        run("join alice", "place alice 0 64 0", "emc alice 100000", "learn alice minecraft:dirt", "learn alice minecraft:diamond");
        assertTrue(run("/synerio filter 0 64 0 output minecraft:diamond").startsWith("output set to WHITELIST [minecraft:diamond]\n"));
        // 100000 EMC buys 12 diamonds at 8192 each (98304). The one-item output filter hides dirt.
        assertEquals(SLOT0 + "slot 1: 12 minecraft:diamond limit 64\n", run("slots 0 64 0"));
        assertTrue(run("/synerio filter 0 64 0 output all").startsWith("output set to ALL (no entries)\n"));
        // With the output back to all, dirt reappears after diamond.
        assertEquals(SLOT0 + "slot 1: 12 minecraft:diamond limit 64\nslot 2: 64 minecraft:dirt limit 64\n", run("slots 0 64 0"));
        // Suggestions are item ids starting with minecraft:di, including diamond_sword, which
        // alice never learned.
        assertEquals("suggestions: [minecraft:diamond, minecraft:diamond_sword, minecraft:dirt]\n",
                run("complete /synerio filter 0 64 0 output minecraft:di"));
    }

    @Test
    void j15_filterInputSetsModeAndItemsAndRefusesBadModeOrPosition() {
        run("join alice", "place alice 0 64 0");
        assertEquals("input filter set to WHITELIST [minecraft:dirt]\n", run("/synerio filter 0 64 0 input whitelist minecraft:dirt"));
        // Cobblestone is not on the whitelist, so all 5 are handed back.
        assertEquals("inserted 0, handed back 5\n", run("insert 0 64 0 minecraft:cobblestone 5"));
        assertEquals("inserted 5, handed back 0\n", run("insert 0 64 0 minecraft:dirt 5"));
        assertEquals("failure: Mode must be one of ALL, WHITELIST, BLACKLIST\n", run("/synerio filter 0 64 0 input greylist minecraft:dirt"));
        assertEquals("failure: No EMC interface at 5, 64, 5\n", run("/synerio filter 5 64 5 input all"));
        // Neither refused command changed the filter set before them.
        assertEquals(new ItemFilter(ItemFilter.FilterMode.WHITELIST, List.of(DIRT)), at(host.level(), P).inputFilter());
        assertEquals(5, alice.getEmc().intValue());
    }

    @Test
    void j16_savedAndSyncedDataSurviveARestartAndClientsNeverSeeTheOwner() {
        run("join alice", "place alice 0 64 0", "emc alice 50", "use alice 0 64 0 sneak",
                "/synerio filter 0 64 0 input whitelist minecraft:dirt", "/synerio filter 0 64 0 output minecraft:diamond",
                "insert 0 64 0 minecraft:dirt 2");
        // The expected configuration, compared against both the client copy and the reloaded
        // server entity.
        List<Object> config = List.of(InterfaceMode.INSERT_ONLY, new ItemFilter(ItemFilter.FilterMode.WHITELIST, List.of(DIRT)),
                ItemFilter.single(DIAMOND));
        EmcInterfaceBlockEntity client = at(Minecraft.m_91087_().level, P);
        assertEquals(config, List.of(client.mode(), client.inputFilter(), client.outputFilter()));
        assertEquals(new TransactionNote(true, DIRT, 2, BigInteger.TWO), client.lastTransaction());
        // 50 plus the 2 dirt burned.
        assertEquals("52", client.displayBalance());
        assertTrue(client.account().isEmpty(), "the owner is never synced");
        // A restart gives a new block entity, so whatever matches below was read back from saved
        // data.
        run("restart");
        EmcInterfaceBlockEntity loaded = at(host.level(), P);
        assertEquals(ALICE, loaded.account().orElseThrow().playerId());
        assertEquals(config, List.of(loaded.mode(), loaded.inputFilter(), loaded.outputFilter()));
    }

    @Test
    void j17_projectEAndGameEventsReachTheBridge() {
        List<String> events = new ArrayList<>();
        // Only three callbacks are overridden, and events records the order in which they fire.
        EmcBridgeListener listener = new EmcBridgeListener() {
            @Override public void onKnowledgeChanged(EmcAccountId account) { events.add("knowledge"); }
            @Override public void onEmcMappingChanged(long generation) { events.add("prices"); }
            @Override public void onAvailabilityChanged(EmcAccountId account, AccountAvailability now) { events.add(now.name()); }
        };
        EmcBridgeService service = BridgeServices.get().service();
        service.addListener(listener);
        try {
            run("join alice", "place alice 0 64 0", "emc alice 100");
            // Nothing is learned yet, so only slot 0 is listed.
            assertEquals(SLOT0, run("slots 0 64 0"));
            run("learn alice minecraft:dirt");
            assertEquals(SLOT0 + "slot 1: 64 minecraft:dirt limit 64\n", run("slots 0 64 0"));
            // Changing dirt's value fires the price event, and leaving fires OFFLINE_READ_ONLY.
            run("value minecraft:dirt 2", "leave alice");
            // The join fires ONLINE_WRITABLE first, then each later step adds one event in order.
            assertEquals(List.of("ONLINE_WRITABLE", "knowledge", "prices", "OFFLINE_READ_ONLY"), events);
            String out = run("restart", "/synerio status", "/synerio account " + ALICE);
            assertTrue(out.contains("live slot views: 0\n") && out.contains("knowledge generation: 1\n"), out);
        } finally {
            service.removeListener(listener);
        }
    }

    @Test
    void j18_serverConfigFileIsReadAndFollowed() throws Exception {
        run("join alice", "place alice 0 64 0", "emc alice 1000", "learn alice minecraft:stone", "learn alice minecraft:cobblestone");
        Path toml = dir.resolve("world/serverconfig/synerio-server.toml");
        // Three edits: learning on burn turned on, preview counts capped at 5, and at most one new
        // slot added per reconcile.
        Files.writeString(toml, Files.readString(toml).replace("learnOnBurn = false", "learnOnBurn = true")
                .replace("previewCountLimit = 64", "previewCountLimit = 5")
                .replace("maxNewSlotsPerReconcile = 512", "maxNewSlotsPerReconcile = 1"));
        // The restart makes the host read the edited file, and alice joins the new server again.
        run("restart", "join alice");
        String first = SLOT0 + "slot 1: 5 minecraft:cobblestone limit 64\n";
        // One new slot is added per listing, so cobblestone comes on this call and stone on the
        // next. Counts are capped at 5 even though 1000 EMC buys more.
        assertEquals(first, run("slots 0 64 0"));
        String second = first + "slot 2: 5 minecraft:stone limit 64\n";
        assertEquals(second, run("slots 0 64 0"));
        // With learnOnBurn on, burning dirt teaches it, so dirt takes the next slot. The balance
        // becomes 1000 + 10 = 1010.
        run("insert 0 64 0 minecraft:dirt 10");
        assertEquals(second + "slot 3: 5 minecraft:dirt limit 64\n", run("slots 0 64 0"));
        assertEquals(1010, alice.getEmc().intValue());
    }

    @Test
    void j19_serviceServesOtherModsAndQuarantinesOnAFailedRollback() {
        // Alice has no interface here, so the service is called directly.
        run("join alice", "emc alice 100", "learn alice minecraft:dirt");
        EmcBridgeService service = BridgeServices.get().service();
        EmcAccountId id = EmcAccountId.of(ALICE);
        AccessContext context = AccessContext.bridge("test");
        List<String> events = new ArrayList<>();
        EmcBridgeListener listener = new EmcBridgeListener() {
            @Override public void onBalanceChanged(EmcAccountId account) { events.add("balance"); }
            @Override public void onAccountQuarantined(EmcAccountId account) { events.add("quarantined"); }
        };
        service.addListener(listener);
        try {
            assertEquals(AccountAvailability.ONLINE_WRITABLE, service.availability(id));
            assertEquals(List.of(DIRT), service.snapshot(id).knownItems());
            BurnRequest burnTen = new BurnRequest(id, BridgeItemKey.of("minecraft:cobblestone"), 10, OperationMode.EXECUTE, context);
            // Burning 10 cobblestone adds 10 EMC, making 110.
            assertEquals(new BurnResult(ResultCode.SUCCESS, 10, BigInteger.TEN), service.burn(burnTen));
            // The request for 100 dirt is capped at 64 and costs 64, leaving 46, which then
            // previews as 46 dirt.
            assertEquals(new MaterializeResult(ResultCode.SUCCESS, 64, BigInteger.valueOf(64)),
                    service.materialize(new MaterializeRequest(id, DIRT, 100, OperationMode.EXECUTE, context)));
            assertEquals(110 - 64, alice.getEmc().intValue());
            assertEquals(46, service.previewExtractable(id, DIRT));
            assertEquals(host.server().m_129921_(), service.diagnostics(id).lastSuccessfulOperationTick());
            // A provider whose sync fails and whose every later write (the rollback) fails too.
            IKnowledgeProvider real = alice;
            AtomicInteger writes = new AtomicInteger();
            // The proxy wraps alice's real provider. syncEmc always throws, while setEmc passes
            // its first call and throws on every later one. Since && binds tighter than ||, the
            // write counter only advances on setEmc calls.
            host.player("alice").attachCapability(PECapabilities.KNOWLEDGE_CAPABILITY, (IKnowledgeProvider) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {IKnowledgeProvider.class}, (proxy, method, args) -> {
                        if (method.getName().equals("syncEmc") || method.getName().equals("setEmc") && writes.getAndIncrement() > 0) {
                            throw new IllegalStateException("storage lost");
                        }
                        return method.invoke(real, args);
                    }));
            // The burn's write passes but the sync throws. The rollback write then fails too, so
            // the exception escapes and the account is quarantined.
            assertThrows(IllegalStateException.class, () -> service.burn(burnTen));
            assertTrue(service.diagnostics(id).quarantined());
            // A quarantined account refuses later burns with UNAVAILABLE instead of throwing.
            assertEquals(ResultCode.UNAVAILABLE, service.burn(burnTen).code());
            // The two successful operations each fired a balance event, and the failed burn fired
            // only quarantined.
            assertEquals(List.of("balance", "balance", "quarantined"), events);
            assertTrue(run("/synerio account alice").contains("  quarantined: true\n"));
        } finally {
            service.removeListener(listener);
        }
    }

    @Test
    void j20_breakingDropsHandlerAndSlotViewAndTheCapability() {
        run("join alice", "place alice 0 64 0", "slots 0 64 0");
        BlockEntity placed = host.level().m_7702_(P);
        // The capability is taken before breaking, so the test can check that this same holder
        // becomes empty, not only a fresh lookup.
        var capability = placed.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP);
        assertTrue(capability.isPresent());
        assertTrue(run("/synerio status").contains("live slot views: 1\n"));
        // After the break the handler is gone, so listing slots reports an error.
        String out = run("break 0 64 0", "/synerio status", "slots 0 64 0");
        assertTrue(out.contains("live slot views: 0\n") && out.endsWith("error: no item handler at 0, 64, 0\n"), out);
        assertFalse(capability.isPresent());
        assertFalse(placed.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).isPresent());
    }
}
