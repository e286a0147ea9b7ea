// Stand-in for Minecraft's Vec3: a point in the world.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {

    public double distanceToSqr(Vec3 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
