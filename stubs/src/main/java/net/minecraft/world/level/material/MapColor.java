// Stand-in for Minecraft's MapColor: a map colour.
package net.minecraft.world.level.material;

public record MapColor(int colour) {
    /** a map colour constant */
    public static final MapColor f_283889_ = new MapColor(0xA7A7A7);
}
