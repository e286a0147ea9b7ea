// Stand-in for Forge's ModConfig: one registered config of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type getType, ForgeConfigSpec getSpec, String getModId) {

    /** The file name, as Forge names it: <modid>-<type>.toml */
    public String getFileName() {
        return getModId + "-" + getType.name().toLowerCase() + ".toml";
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
