// Stand-in for Minecraft's BuiltInRegistries: the game's registries, looked up by registry key.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();

    /** ITEM: a defaulted registry, default minecraft:air. */
    public static final Registry<Item> f_257033_ = new Registry<>(new ResourceLocation("air"));

    static {
        BY_KEY.put(Registries.f_256913_, f_257033_);
    }

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key, ignored -> new Registry<>(null));
    }
}
