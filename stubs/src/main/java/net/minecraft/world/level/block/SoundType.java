// Stand-in for Minecraft's SoundType: a block's sounds (only its name here).
package net.minecraft.world.level.block;

public record SoundType(String name) {
    /** METAL */
    public static final SoundType f_56743_ = new SoundType("metal");
}
