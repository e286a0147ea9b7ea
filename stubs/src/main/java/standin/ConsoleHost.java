// The stand-in's console host: one world, its server and one client, driven one line (one tick) at a time.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.capabilities.PECapabilities;
import moze_intel.projecte.api.event.EMCRemapEvent;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ConsoleHost {
    private static final String HELP = """
            help
            join <name> [op]                 log a player in (op: permission level 2)
            leave <name>                     log out; ProjectE keeps the player's data
            emc <name> <amount>              set the player's EMC
            learn <name> <item>|all          teach an item, or give full knowledge
            value <item> <emc>               set an item's EMC value (an EMC remap)
            place <name>|fake <x> <y> <z>    the player, or a fake player, places an EMC interface
            break <x> <y> <z>                remove the block and its block entity
            use <name> <x> <y> <z> [sneak]   right-click; an opened menu becomes the client's screen
            screen [<x> <y>]                 draw the open screen (mouse at x,y) to run/screen.png; print the text drawn
            click <x> <y> [right] [carrying <item>]   click the open screen at window-local pixels
            close                            close the screen
            insert <x> <y> <z> <item> <count> [nbt <snbt>] [simulate]   push a stack into the item handler
            extract <x> <y> <z> <slot> <count> [simulate]               pull from a slot
            slots <x> <y> <z>                list the handler's slots: index, item, count, limit
            /<command>                       run a command from the server console (all permissions)
            as <name> /<command>             run a command as that player
            complete <partial command>       print the tab-completion suggestions
            creative                         list each creative tab's items added by mods
            restart                          save block entities, stop, start again
            stop                             stop and exit (end of input does the same)""";

    private static ConsoleHost running;

    private final Path world;
    private final List<String> output = new ArrayList<>();
    private final Map<String, IEventBus> modBuses;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;

    /** Loads the mods (once per process), then starts a fresh world in the folder. */
    public ConsoleHost(Path world) {
        if (running != null) {
            running.stop();
        }
        running = this;
        this.world = world;
        this.modBuses = ModLoader.loadOnce(output::add);
        ITransmutationProxy.INSTANCE.clear();
        IEMCProxy.INSTANCE.clear();
        Map<String, Long> values = Map.of("cobblestone", 1L, "stone", 1L, "dirt", 1L, "stick", 4L,
                "iron_ingot", 256L, "ender_pearl", 1024L, "diamond", 8192L, "diamond_sword", 16388L);
        values.forEach((item, emc) -> IEMCProxy.INSTANCE.setValue(new ResourceLocation(item), emc));
        startServer();
    }

    public static void main(String[] args) throws IOException {
        ConsoleHost host = new ConsoleHost(Path.of("run", "world"));
        host.take().forEach(System.out::println);
        System.out.println("SyneRio console host; type help for the verbs.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            host.run(line).forEach(System.out::println);
            if (line.trim().equals("stop")) {
                return;
            }
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** One line: one server tick (queued work first), then the line's verb. Returns what it printed. */
    public List<String> run(String line) {
        // A real server ticks twenty times a second on its own; here each input line, blank and
        // comment lines included, advances one tick, and that tick comes before the verb runs.
        server.tick();
        String trimmed = line.trim();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            try {
                execute(trimmed, trimmed.split("\\s+"));
            } catch (IllegalArgumentException wrong) {
                output.add("error: " + wrong.getMessage());
            }
        }
        return take();
    }

    private List<String> take() {
        List<String> taken = List.copyOf(output);
        output.clear();
        return taken;
    }

    private void execute(String line, String[] words) {
        if (line.startsWith("/")) {
            command(new CommandSourceStack(server, 4, output::add), line.substring(1));
            return;
        }
        switch (words[0]) {
            case "help" -> output.add(HELP);
            case "join" -> join(arg(words, 1), words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(player(arg(words, 1)));
            case "emc" -> {
                provider(arg(words, 1)).setEmc(new BigInteger(arg(words, 2)));
                output.add(arg(words, 1) + " has " + arg(words, 2) + " EMC");
            }
            case "learn" -> learn(arg(words, 1), arg(words, 2));
            case "value" -> {
                IEMCProxy.INSTANCE.setValue(BuiltInRegistries.f_257033_.m_7981_(item(arg(words, 1))),
                        Long.parseLong(arg(words, 2)));
                MinecraftForge.EVENT_BUS.post(new EMCRemapEvent());
                output.add("EMC value of " + arg(words, 1) + " is now " + arg(words, 2));
            }
            case "place" -> place(arg(words, 1), pos(words, 2));
            case "break" -> {
                if (level().getBlockState(pos(words, 1)) == null) {
                    throw new IllegalArgumentException("no block at " + pos(words, 1).m_123344_());
                }
                level().removeBlock(pos(words, 1));
                output.add("removed the block at " + pos(words, 1).m_123344_());
            }
            case "use" -> use(player(arg(words, 1)), pos(words, 2), words.length > 5 && words[5].equals("sneak"));
            case "screen" -> screen(words.length > 2 ? Integer.parseInt(words[1]) : -1,
                    words.length > 2 ? Integer.parseInt(words[2]) : -1);
            case "click" -> click(words);
            case "close" -> {
                Minecraft.m_91087_().setScreen(null);
                server.m_6846_().getPlayers().forEach(player -> player.containerMenu = null);
                output.add("screen closed");
            }
            case "insert" -> insert(words, line);
            case "extract" -> {
                ItemStack taken = handler(pos(words, 1)).extractItem(Integer.parseInt(arg(words, 4)),
                        Integer.parseInt(arg(words, 5)), line.endsWith(" simulate"));
                output.add("extracted " + taken);
            }
            case "slots" -> {
                IItemHandler handler = handler(pos(words, 1));
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    output.add("slot " + slot + ": " + handler.getStackInSlot(slot) + " limit " + handler.getSlotLimit(slot));
                }
            }
            case "as" -> {
                ServerPlayer player = player(arg(words, 1));
                String command = line.substring(line.indexOf('/', 3) + 1);
                command(new CommandSourceStack(server, player.permissionLevel(),
                        text -> output.add("[" + player.getName() + "] " + text)), command);
            }
            case "complete" -> output.add("suggestions: " + dispatcher.getCompletionSuggestions(
                    line.substring("complete".length()).trim().replaceFirst("^/", ""),
                    new CommandSourceStack(server, 4, output::add)).join().getList());
            case "creative" -> {
                for (var tab : CreativeModeTabs.allTabs()) {
                    BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
                    modBuses.values().forEach(bus -> bus.post(event));
                    output.add(tab.location().getPath() + ": " + event.getEntries().stream()
                            .map(stack -> BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString()).toList());
                }
            }
            case "restart" -> restart();
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("unknown verb " + words[0] + "; type help");
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index + " of " + words[0]);
        }
        return words[index];
    }

    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(Integer.parseInt(arg(words, first)), Integer.parseInt(arg(words, first + 1)),
                Integer.parseInt(arg(words, first + 2)));
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null || !BuiltInRegistries.f_257033_.m_7804_(location)) {
            throw new IllegalArgumentException("no item " + id);
        }
        return BuiltInRegistries.f_257033_.m_7745_(location);
    }

    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private IKnowledgeProvider provider(String name) {
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(uuidOf(name));
        if (provider == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return provider;
    }

    private void join(String name, boolean op) {
        if (server.m_6846_().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // Operators join at permission level 2 here, whereas a vanilla server's operators default
        // to level 4; the knowledge capability is attached directly rather than through Forge's
        // AttachCapabilitiesEvent.
        ServerPlayer player = new ServerPlayer(level(), uuidOf(name), name, op ? 2 : 0);
        player.attachCapability(PECapabilities.KNOWLEDGE_CAPABILITY,
                ITransmutationProxy.INSTANCE.providerFor(player.m_20148_()));
        server.m_6846_().getPlayers().add(player);
        output.add(name + " joined" + (op ? " as an operator" : "") + ", uuid " + player.m_20148_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        server.m_6846_().getPlayers().remove(player);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.player != null && minecraft.player.m_20148_().equals(player.m_20148_())) {
            minecraft.setScreen(null);
            minecraft.player = null;
        }
        output.add(player.getName() + " left");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    private void learn(String name, String what) {
        IKnowledgeProvider provider = provider(name);
        if (what.equals("all")) {
            provider.setFullKnowledge(true);
            output.add(name + " knows every item with an EMC value");
        } else {
            boolean learned = provider.addKnowledge(ItemInfo.fromItem(item(what)));
            output.add(name + (learned ? " learned " : " already knew ") + what);
        }
    }

    private void place(String placer, BlockPos pos) {
        if (!level().m_46805_(pos)) {
            throw new IllegalArgumentException(pos.m_123344_() + " is not loaded");
        }
        ServerPlayer player = placer.equals("fake") ? new FakePlayer(level(), "[fake]") : player(placer);
        BlockItem item = (BlockItem) item("synerio:emc_interface");
        BlockState state = item.getBlock().defaultBlockState();
        level().setBlock(pos, state);
        // Unlike placing with the item in the game, the state is written straight into the level
        // without looking at what was there, and the block's m_6402_ then gets the placer and a
        // fresh one-item stack.
        item.getBlock().m_6402_(level(), pos, state, player, new ItemStack(item));
        output.add(player.getName() + " placed an EMC interface at " + pos.m_123344_());
    }

    private void use(ServerPlayer player, BlockPos pos, boolean sneak) {
        BlockState state = level().getBlockState(pos);
        if (state == null) {
            throw new IllegalArgumentException("no block at " + pos.m_123344_());
        }
        Minecraft minecraft = Minecraft.m_91087_();
        var before = minecraft.screen;
        // A real client keeps one player; here the client player is rebuilt with the user's UUID
        // on each use, so NetworkHooks.openScreen sees a match and builds that player's screen.
        minecraft.player = new Player(minecraft.level, player.m_20148_(), player.getName(), player.permissionLevel());
        player.setShiftKeyDown(sneak);
        var result = state.getBlock().m_6227_(state, level(), pos, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos.m_252807_(), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        output.add("use: " + result);
        if (minecraft.screen != null && minecraft.screen != before) {
            output.add("screen opened: " + minecraft.screen.getTitle().getString());
        }
    }

    private AbstractContainerScreen<?> openScreen() {
        if (!(Minecraft.m_91087_().screen instanceof AbstractContainerScreen<?> screen)) {
            throw new IllegalArgumentException("no screen is open");
        }
        return screen;
    }

    /** Renders the open screen with the mouse at window-local x, y; writes run/screen.png. */
    private void screen(int mouseX, int mouseY) {
        AbstractContainerScreen<?> screen = openScreen();
        GuiGraphics graphics = new GuiGraphics(Minecraft.WINDOW_WIDTH, Minecraft.WINDOW_HEIGHT, 2);
        screen.m_88315_(graphics, mouseX + screen.getGuiLeft(), mouseY + screen.getGuiTop(), 0.0F);
        Path png = world.resolveSibling("screen.png");
        try {
            Files.createDirectories(png.getParent());
            ImageIO.write(graphics.image(), "png", png.toFile());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        output.addAll(graphics.drawn());
        output.add("drawn to " + png);
    }

    private void click(String[] words) {
        AbstractContainerScreen<?> screen = openScreen();
        List<String> rest = List.of(words).subList(Math.min(3, words.length), words.length);
        int carrying = rest.indexOf("carrying");
        // The carried stack exists only for this click and is emptied right after it, whereas in
        // the game it stays on the cursor.
        screen.getMenu().setCarried(carrying < 0 ? ItemStack.f_41583_ : new ItemStack(item(arg(words, 4 + carrying))));
        boolean handled = screen.m_6375_(Integer.parseInt(arg(words, 1)) + screen.getGuiLeft(),
                Integer.parseInt(arg(words, 2)) + screen.getGuiTop(), rest.contains("right") ? 1 : 0);
        screen.getMenu().setCarried(ItemStack.f_41583_);
        output.add("click " + (handled ? "handled" : "not handled"));
        for (SoundInstance sound : Minecraft.m_91087_().m_91106_().takePlayed()) {
            output.add("sound " + sound.getLocation().getPath());
        }
    }

    private IItemHandler handler(BlockPos pos) {
        BlockEntity blockEntity = level().m_7702_(pos);
        IItemHandler handler = blockEntity == null ? null
                : blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null);
        if (handler == null) {
            throw new IllegalArgumentException("no item handler at " + pos.m_123344_());
        }
        return handler;
    }

    /** Like a hopper: the stack goes to each slot in turn until none is left. */
    private void insert(String[] words, String line) {
        ItemStack stack = new ItemStack(item(arg(words, 4)), Integer.parseInt(arg(words, 5)));
        int nbt = line.indexOf(" nbt ");
        if (nbt >= 0) {
            String snbt = line.substring(nbt + 5).replaceFirst(" simulate$", "");
            try {
                stack.setTag(TagParser.m_129359_(snbt));
            } catch (CommandSyntaxException bad) {
                throw new IllegalArgumentException("bad nbt: " + bad.getMessage());
            }
        }
        IItemHandler handler = handler(pos(words, 1));
        int offered = stack.m_41613_();
        for (int slot = 0; slot < handler.getSlots() && !stack.m_41619_(); slot++) {
            stack = handler.insertItem(slot, stack, line.endsWith(" simulate"));
        }
        output.add("inserted " + (offered - stack.m_41613_()) + ", handed back " + stack.m_41613_());
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException failure) {
            output.add("failure: " + failure.getMessage());
        }
    }

    private void startServer() {
        server = new MinecraftServer(output::add);
        ServerLifecycleHooks.setCurrentServer(server);
        Level client = new Level(true);
        level().connectClient(client);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.level = client;
        minecraft.player = null;
        minecraft.setScreen(null);
        for (ModConfig config : ModLoadingContext.get().configs()) {
            if (config.getType() == ModConfig.Type.SERVER) {
                config.getSpec().load(world.resolve("serverconfig").resolve(config.getFileName()));
            }
        }
        dispatcher = new CommandDispatcher<>();
        // Of Forge's server lifecycle events only RegisterCommandsEvent is posted here;
        // ServerStartingEvent and ServerStartedEvent are not.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        output.add("server started, world " + world);
    }

    public void stop() {
        if (server == null) {
            return;
        }
        // Forge's ServerStoppingEvent is not posted here: players are logged out, then only
        // ServerStoppedEvent is posted before the server is dropped.
        List.copyOf(server.m_6846_().getPlayers()).forEach(this::leave);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ModLoadingContext.get().configs().forEach(config -> config.getSpec().unload());
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
        output.add("server stopped");
    }

    /** Saves every block entity, stops, starts again and loads the block entities back. */
    private void restart() {
        // A real restart reloads the saved world; this method carries only block entities across,
        // held in these maps and rebuilt from their block state and saved tag.
        Map<BlockPos, CompoundTag> saved = new LinkedHashMap<>();
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (BlockEntity blockEntity : level().blockEntities()) {
            saved.put(blockEntity.m_58899_(), blockEntity.saveWithoutMetadata());
            states.put(blockEntity.m_58899_(), blockEntity.m_58900_());
        }
        stop();
        startServer();
        saved.forEach((pos, tag) -> {
            BlockEntity blockEntity = ((EntityBlock) states.get(pos).getBlock()).m_142194_(pos, states.get(pos));
            blockEntity.m_142466_(tag);
            level().setBlockEntity(blockEntity);
        });
        output.add("restarted with " + saved.size() + " block entities");
    }
}
