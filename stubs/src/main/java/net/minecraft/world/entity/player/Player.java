// Stand-in for Minecraft's Player: inventory, operator level, open menu and messages.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final int permissionLevel;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, UUID uuid, String name, int permissionLevel) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** displayClientMessage: printed to the server console with the player's name. */
    public void m_5661_(Component message, boolean actionBar) {
        // The actionBar flag is ignored here; Minecraft's server player sends such a message to
        // the action bar rather than chat.
        if (m_9236_() instanceof ServerLevel level) {
            String colour = message instanceof MutableComponent styled && styled.style() != null
                    ? "[" + styled.style().name().toLowerCase() + "] " : "";
            level.getServer().log(getName() + ": " + colour + message.getString());
        }
    }
}
