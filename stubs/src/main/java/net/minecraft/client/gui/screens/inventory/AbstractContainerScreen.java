// Stand-in for Minecraft's AbstractContainerScreen: a window over a menu, centred on the screen.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** imageWidth / imageHeight */
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    /** titleLabelX / titleLabelY */
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    /** inventoryLabelX / inventoryLabelY */
    protected int f_97730_ = 8;
    protected int f_97731_ = 166 - 94;
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_ = Component.m_237113_("Inventory");
    /** leftPos / topPos */
    protected int f_97735_;
    protected int f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    public T getMenu() {
        return f_97732_;
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }

    @Override
    protected void init() {
        f_97735_ = (width - f_97726_) / 2;
        f_97736_ = (height - f_97727_) / 2;
    }

    /** render: background, slots, then labels with the origin at the window's corner. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.translate(f_97735_, f_97736_);
        for (Slot slot : f_97732_.slots) {
            // Only the item of each non-empty slot is drawn, while the game also checks that the
            // slot is active, highlights the hovered slot and draws the carried stack.
            if (!slot.getItem().m_41619_()) {
                graphics.m_280480_(slot.getItem(), slot.x, slot.y);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.translate(-f_97735_, -f_97736_);
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the hovered slot's item, when nothing is carried. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!f_97732_.m_142621_().m_41619_()) {
            return;
        }
        for (Slot slot : f_97732_.slots) {
            int x = mouseX - f_97735_;
            int y = mouseY - f_97736_;
            ItemStack stack = slot.getItem();
            if (x >= slot.x && x < slot.x + 16 && y >= slot.y && y < slot.y + 16 && !stack.m_41619_()) {
                // Only the item's hover name is shown, where the game shows the stack's full
                // tooltip lines.
                graphics.m_280666_(f_96547_, List.of(stack.m_41786_()), mouseX, mouseY);
            }
        }
    }
}
