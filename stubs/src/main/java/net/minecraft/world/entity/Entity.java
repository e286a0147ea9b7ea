// Stand-in for Minecraft's Entity, with Forge's capabilities.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private final Level level;
    private final UUID uuid;
    private final String name;
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    /**
     * Starts at 0.5, 64, 0.5, where Minecraft's Entity constructor places the entity at the
     * origin.
     */
    private Vec3 position = new Vec3(0.5, 64, 0.5);
    private boolean sneaking;

    public Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 point) {
        return position.distanceToSqr(point);
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return sneaking;
    }

    public void setShiftKeyDown(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public <T> void attachCapability(Capability<T> capability, T value) {
        capabilities.put(capability, value);
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        T value = (T) capabilities.get(capability);
        return value == null ? LazyOptional.empty() : LazyOptional.of(() -> value);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return getCapability(capability, null);
    }
}
