package dev.synerio.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Menu for the EMC Interface block.
 *
 * <p>Holds the player inventory slots and the header values (owner label and
 * availability) sent when the menu opens; the balance is read from the block entity.
 * Shift-click transfers are disabled.
 */
public final class EmcInterfaceMenu extends AbstractContainerMenu {

    private static final int PLAYER_INVENTORY_ROWS = 3;
    private static final int PLAYER_INVENTORY_COLUMNS = 9;

    private final BlockPos pos;
    private final Level level;
    private final String ownerLabel;
    private final String availability;

    public EmcInterfaceMenu(int windowId, Inventory playerInventory, BlockPos pos,
                            String ownerLabel, String availability) {
        super(BridgeRegistries.EMC_INTERFACE_MENU.get(), windowId);
        this.pos = pos;
        this.ownerLabel = ownerLabel;
        this.availability = availability;
        // The level comes from the inventory's owner, so each side looks up the block entity in
        // its own world.
        this.level = playerInventory.f_35978_.m_9236_();

        // Player inventory: three main rows, then the hotbar below.
        for (int row = 0; row < PLAYER_INVENTORY_ROWS; ++row) {
            for (int col = 0; col < PLAYER_INVENTORY_COLUMNS; ++col) {
                // Main rows use inventory indices 9 to 35, skipping the hotbar's 0 to 8. Row 1,
                // column 2 is 2 + 9 + 9 = 20.
                m_38897_(new Slot(playerInventory,
                        col + row * PLAYER_INVENTORY_COLUMNS + PLAYER_INVENTORY_COLUMNS,
                        EmcInterfaceLayout.PLAYER_INVENTORY_LEFT + col * EmcInterfaceLayout.SLOT_SIZE,
                        EmcInterfaceLayout.PLAYER_INVENTORY_TOP + row * EmcInterfaceLayout.SLOT_SIZE));
            }
        }
        for (int hotbar = 0; hotbar < PLAYER_INVENTORY_COLUMNS; ++hotbar) {
            m_38897_(new Slot(playerInventory, hotbar,
                    EmcInterfaceLayout.PLAYER_INVENTORY_LEFT + hotbar * EmcInterfaceLayout.SLOT_SIZE,
                    EmcInterfaceLayout.HOTBAR_TOP));
        }
    }

    /** Client-side factory: reads the header-populating payload the block menu provider wrote. */
    public EmcInterfaceMenu(int windowId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Read order must match the write order in the block's openScreen call.
        this(windowId, playerInventory, buffer.m_130135_(), buffer.m_130277_(), buffer.m_130277_());
    }

    public String ownerLabel() {
        return ownerLabel;
    }

    public String availability() {
        return availability;
    }

    /** Last observed balance for display, "-" when the block entity is missing. */
    public String rawBalance() {
        EmcInterfaceBlockEntity blockEntity = blockEntity();
        // Read on every call, so the display follows each sync of the block entity.
        return blockEntity == null ? "-" : blockEntity.displayBalance();
    }

    public BlockPos pos() {
        return pos;
    }

    @Nullable
    public EmcInterfaceBlockEntity blockEntity() {
        return level.m_7702_(pos) instanceof EmcInterfaceBlockEntity blockEntity ? blockEntity : null;
    }

    /**
     * Returning the empty stack ends any shift-click transfer at once.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes once the block entity is gone or the player fails the distance check.
        return blockEntity() != null
                && player.m_20238_(pos.m_252807_()) <= 64.0D;
    }
}
