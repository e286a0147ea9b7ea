// Stand-in for Minecraft's CreativeModeTabs: the creative tab keys.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /** FUNCTIONAL_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256791_ = tab("functional_blocks");

    private CreativeModeTabs() {}

    /** Every tab the stand-in builds, in creative menu order. */
    public static List<ResourceKey<CreativeModeTab>> allTabs() {
        // Leaves out the hotbar, search, operator and inventory tabs that Minecraft also has.
        return List.of(tab("building_blocks"), tab("colored_blocks"), tab("natural_blocks"), f_256791_,
                tab("redstone_blocks"), tab("tools_and_utilities"), tab("combat"), tab("food_and_drinks"),
                tab("ingredients"), tab("spawn_eggs"));
    }

    private static ResourceKey<CreativeModeTab> tab(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, new ResourceLocation(name));
    }
}
