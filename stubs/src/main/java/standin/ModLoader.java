// The stand-in's mod loader: finds the mods in the classpath, builds them, fires their registry and setup events.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads, once per process, each mod whose id appears in a mods.toml on the classpath. It first
 * registers a few game items with English names. Each mod class is then built through its
 * no-argument constructor, with a fresh mod bus set as current, and gets its client subscribers
 * and en_us strings. Finally every bus receives one registry event per listed registry, then one
 * shared client setup event.
 */
final class ModLoader {
    /** Registries in the order Forge fills them. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES =
            List.of(Registries.f_256747_, Registries.f_256913_, Registries.f_256922_, Registries.f_256798_);

    /** The mod event buses, by mod id; the mods are loaded once per process, as in the game. */
    private static Map<String, IEventBus> modBuses;

    private ModLoader() {}

    static synchronized Map<String, IEventBus> loadOnce(Consumer<String> log) {
        if (modBuses == null) {
            modBuses = load(log);
        }
        return modBuses;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IEventBus> load(Consumer<String> log) {
        registerVanillaItems();
        List<String> modIds = declaredModIds();
        List<Class<?>> classes = modClasses();
        Map<String, IEventBus> buses = new HashMap<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !modIds.contains(mod.value())) {
                continue;
            }
            IEventBus modBus = new EventBus();
            buses.put(mod.value(), modBus);
            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
            ModLoadingContext.get().setActiveModId(mod.value());
            try {
                type.getConstructor().newInstance();
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("could not build mod " + mod.value(), failure);
            }
            for (Class<?> subscriber : classes) {
                Mod.EventBusSubscriber target = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                // Only subscribers listing the client dist are registered. Forge instead matches
                // the dist the game is actually running on.
                if (target != null && target.modid().equals(mod.value())
                        && Arrays.asList(target.value()).contains(Dist.CLIENT)) {
                    (target.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
                }
            }
            loadLanguage(mod.value());
            log.accept("loaded mod " + mod.value() + " from " + type.getName());
        }
        for (ResourceKey<? extends Registry<?>> key : REGISTRIES) {
            buses.values().forEach(bus -> bus.post(new RegisterEvent(key)));
            for (ResourceLocation id : BuiltInRegistries.byKey((ResourceKey<Registry<Object>>) key).m_6566_()) {
                if (buses.containsKey(id.getNamespace())) {
                    log.accept("registered " + key.location().getPath() + " " + id);
                }
            }
        }
        // Only client setup is fired here. Forge also fires common setup before it.
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        buses.values().forEach(bus -> bus.post(clientSetup));
        clientSetup.runQueuedWork();
        return Collections.unmodifiableMap(buses);
    }

    /** A handful of the game's own items, with their stack sizes and English names. */
    private static void registerVanillaItems() {
        Map<String, Integer> items = new java.util.LinkedHashMap<>();
        for (String name : List.of("air", "stone", "cobblestone", "dirt", "stick", "iron_ingot", "diamond")) {
            items.put(name, 64);
        }
        items.put("ender_pearl", 16);
        items.put("diamond_sword", 1);
        Map<String, String> names = new HashMap<>();
        items.forEach((name, size) -> {
            BuiltInRegistries.f_257033_.register(new ResourceLocation(name), new Item(new Item.Properties().stacksTo(size)));
            names.put("item.minecraft." + name, Arrays.stream(name.split("_"))
                    .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                    .collect(java.util.stream.Collectors.joining(" ")));
        });
        Language.load(names);
    }

    private static List<String> declaredModIds() {
        List<String> ids = new ArrayList<>();
        for (URL url : resources("META-INF/mods.toml")) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(reader).get("mods");
                mods.forEach(mod -> ids.add(mod.get("modId")));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static void loadLanguage(String modId) {
        for (URL url : resources("assets/" + modId + "/lang/en_us.json")) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Language.load(new Gson().fromJson(reader, Map.class));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
    }

    private static List<URL> resources(String name) {
        try {
            return Collections.list(ModLoader.class.getClassLoader().getResources(name));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** Every class in the folders that hold a mods.toml, loaded without being initialised. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : resources("META-INF/mods.toml")) {
            // Only folders on disk are scanned, so a mod packed in a jar is skipped, though Forge
            // loads jars too.
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root;
            try {
                root = Path.of(url.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException failure) {
                throw new IllegalStateException(failure);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false,
                            ModLoader.class.getClassLoader()));
                }
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            } catch (ClassNotFoundException failure) {
                throw new IllegalStateException(failure);
            }
        }
        return classes;
    }
}
