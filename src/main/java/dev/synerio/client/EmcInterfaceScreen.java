/*
 * Draws and handles input for the configuration window of an EMC interface block, built on the
 * menu's data and the block entity the menu exposes. The background method paints the chamfered
 * metal panels, inventory slots and ghost slots, and the text method adds the balance, owner,
 * mode, filter and last-transaction lines on top. Each frame, m_88315_ runs the superclass
 * rendering and then the control tooltips. Clicks pass through handleConfigurationClick first,
 * which turns hits on the layout rectangles into ConfigureInterfacePayload actions sent to the
 * server. Anything it does not claim falls through to the normal container handling.
 */
package dev.synerio.client;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.InterfaceMode;
import dev.synerio.api.ItemFilter;
import dev.synerio.api.TransactionNote;
import dev.synerio.content.BridgeNetwork;
import dev.synerio.content.ConfigureInterfacePayload;
import dev.synerio.content.EmcInterfaceBlockEntity;
import dev.synerio.content.EmcInterfaceLayout;
import dev.synerio.content.EmcInterfaceMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EmcInterfaceScreen extends AbstractContainerScreen<EmcInterfaceMenu> {

    /**
     * Colours are packed ARGB ints, so the leading byte is alpha. Every colour here has a full
     * alpha byte except DISABLED_OVERLAY, which lets the control under it show through.
     */
    private static final int METAL_OUTER = 0xFF11171B;
    private static final int METAL_PANEL = 0xFF2C353B;
    private static final int METAL_CARD = 0xFF222A2F;
    private static final int METAL_EDGE = 0xFF65727A;
    private static final int METAL_HIGHLIGHT = 0xFF77848B;
    private static final int METAL_SHADOW = 0xFF0A0E11;
    private static final int METAL_TEXT = 0xFFE2E7E9;
    private static final int METAL_MUTED = 0xFF9AA5AB;
    private static final int SLOT_FILL = 0xFF1E252A;
    private static final int SLOT_LIP = 0xFF101518;
    private static final int SLOT_CATCH = 0xFF55636B;
    private static final int BUTTON_FILL = 0xFF4A5962;
    private static final int BUTTON_HOVER = 0xFF5D6D76;
    private static final int DISABLED_OVERLAY = 0xB0171D21;
    private static final int GHOST_BORDER = 0xFF59646C;
    private static final int GHOST_FILL = 0xFF1B2125;
    private static final int GHOST_MARK = 0xFF89949A;
    private static final int SLOT = EmcInterfaceLayout.SLOT_SIZE;

    private static final int WIDTH = EmcInterfaceLayout.WIDTH;
    private static final int HEIGHT = EmcInterfaceLayout.HEIGHT;
    /**
     * Pixel offsets from the window's top-left corner. The text method passes them on without
     * adding f_97735_ or f_97736_, while the background method adds both.
     */
    private static final int LEFT_X = 10;
    private static final int LEFT_W = 96;
    private static final int RIGHT_X = 114;
    private static final int BALANCE_Y = 9;
    private static final int OWNER_Y = 24;
    private static final int LABEL_ROW_1 = 46;
    private static final int CONTROL_ROW_1 = 55;
    private static final int FLOW_Y = 79;
    private static final int LABEL_ROW_2 = 90;
    private static final int RIGHT_LABEL_2 = 78;
    private static final int INVENTORY_X = EmcInterfaceLayout.PLAYER_INVENTORY_LEFT;
    private static final int INVENTORY_Y = EmcInterfaceLayout.PLAYER_INVENTORY_TOP;
    private static final int HOTBAR_Y = EmcInterfaceLayout.HOTBAR_TOP;

    /**
     * The constructor sets the six inherited fields from the layout constants. The last one puts
     * the f_169604_ label drawn in m_280003_ 12 pixels above the first player-inventory row.
     */
    public EmcInterfaceScreen(EmcInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = WIDTH;
        this.f_97727_ = HEIGHT;
        this.f_97728_ = LEFT_X;
        this.f_97729_ = 6;
        this.f_97730_ = INVENTORY_X;
        this.f_97731_ = INVENTORY_Y - 12;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        metalWindow(graphics);
        metalCard(graphics, EmcInterfaceLayout.LEFT_SETTINGS_CARD);
        metalCard(graphics, EmcInterfaceLayout.RIGHT_SETTINGS_CARD);
        metalCard(graphics, EmcInterfaceLayout.INVENTORY_AREA);
        // The three 9-wide inventory rows and the hotbar are shifted one pixel up and left, so
        // each SLOT-sized frame surrounds the item position the layout gives.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                renderUnifiedInventorySlot(graphics, INVENTORY_X + column * SLOT - 1, INVENTORY_Y + row * SLOT - 1);
            }
        }
        for (int column = 0; column < 9; column++) {
            renderUnifiedInventorySlot(graphics, INVENTORY_X + column * SLOT - 1, HOTBAR_Y - 1);
        }
        // One ghost slot sits at RIGHT_X, CONTROL_ROW_1, followed by one for every cell of the
        // FILTER_COLUMNS × FILTER_ROWS grid. Their crosses stay visible wherever m_280003_ draws
        // no item icon on top.
        ghostSlot(graphics, RIGHT_X, CONTROL_ROW_1);
        for (int index = 0; index < EmcInterfaceLayout.FILTER_COLUMNS * EmcInterfaceLayout.FILTER_ROWS; index++) {
            var slot = EmcInterfaceLayout.filterSlot(index);
            ghostSlot(graphics, slot.x(), slot.y());
        }
        // A one-pixel-high rule along the top edge of ACTIVITY_LINE, in the edge colour.
        graphics.m_280509_(f_97735_ + EmcInterfaceLayout.ACTIVITY_LINE.x(),
                f_97736_ + EmcInterfaceLayout.ACTIVITY_LINE.y(),
                f_97735_ + EmcInterfaceLayout.ACTIVITY_LINE.x()
                        + EmcInterfaceLayout.ACTIVITY_LINE.width(),
                f_97736_ + EmcInterfaceLayout.ACTIVITY_LINE.y() + 1, METAL_EDGE);
    }

    /**
     * Two full-width rules, inset 3 pixels from each side at heights 38 and 143, split the window
     * into bands.
     */
    private void metalWindow(GuiGraphics graphics) {
        int left = f_97735_;
        int top = f_97736_;
        chamferedPanelAt(graphics, left, top, WIDTH, HEIGHT, METAL_PANEL, METAL_HIGHLIGHT, METAL_SHADOW);
        graphics.m_280509_(left + 3, top + 38, left + WIDTH - 3, top + 39, METAL_OUTER);
        graphics.m_280509_(left + 3, top + 143, left + WIDTH - 3, top + 144, METAL_SHADOW);
    }

    private void metalCard(GuiGraphics graphics, EmcInterfaceLayout.Rect bounds) {
        int left = f_97735_ + bounds.x();
        int top = f_97736_ + bounds.y();
        chamferedPanelAt(graphics, left, top, bounds.width(), bounds.height(), METAL_CARD, METAL_EDGE, METAL_SHADOW);
    }

    /**
     * The ghost slot is a SLOT-sized border with a fill inset by 1 pixel.
     */
    private void ghostSlot(GuiGraphics graphics, int x, int y) {
        int left = f_97735_ + x;
        int top = f_97736_ + y;
        graphics.m_280509_(left, top, left + SLOT, top + SLOT, GHOST_BORDER);
        graphics.m_280509_(left + 1, top + 1, left + SLOT - 1, top + SLOT - 1, GHOST_FILL);
        // A small centred cross marks ghost slots.
        int midX = left + SLOT / 2;
        int midY = top + SLOT / 2;
        graphics.m_280509_(midX - 3, midY, midX + 3, midY + 1, GHOST_MARK);
        graphics.m_280509_(midX, midY - 3, midX + 1, midY + 3, GHOST_MARK);
    }

    /**
     * The catch colour goes on the bottom and right edges first; the lip on the top and left edges
     * is drawn after it. The lip therefore wins at the top-right and bottom-left corner pixels.
     */
    private void renderUnifiedInventorySlot(GuiGraphics graphics, int x, int y) {
        int left = f_97735_ + x;
        int top = f_97736_ + y;
        graphics.m_280509_(left, top, left + SLOT, top + SLOT, SLOT_FILL);
        graphics.m_280509_(left, top + SLOT - 1, left + SLOT, top + SLOT, SLOT_CATCH);
        graphics.m_280509_(left + SLOT - 1, top, left + SLOT, top + SLOT, SLOT_CATCH);
        graphics.m_280509_(left, top, left + SLOT, top + 1, SLOT_LIP);
        graphics.m_280509_(left, top, left + 1, top + SLOT, SLOT_LIP);
    }

    /**
     * Two overlapping shadow rectangles, one narrowed by 2 pixels and one shortened by 2 pixels,
     * leave each corner 2 pixels cut away. This gives the chamfer. Light lines go on the inner top
     * and left edges and METAL_OUTER lines on the inner bottom and right. The fill drawn last
     * covers everything inset 2 pixels, leaving a 1-pixel light/dark bevel ring inside the shadow
     * outline.
     */
    private static void chamferedPanelAt(GuiGraphics graphics, int left, int top, int width, int height,
            int fill, int light, int shadow) {
        int right = left + width;
        int bottom = top + height;
        graphics.m_280509_(left + 2, top, right - 2, bottom, shadow);
        graphics.m_280509_(left, top + 2, right, bottom - 2, shadow);
        graphics.m_280509_(left + 2, top + 1, right - 2, top + 2, light);
        graphics.m_280509_(left + 1, top + 2, left + 2, bottom - 2, light);
        graphics.m_280509_(left + 2, bottom - 2, right - 2, bottom - 1, METAL_OUTER);
        graphics.m_280509_(right - 2, top + 2, right - 1, bottom - 2, METAL_OUTER);
        graphics.m_280509_(left + 2, top + 2, right - 2, bottom - 2, fill);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is capped at 118 pixels and placed at x 10 and the height the constructor
        // assigned.
        graphics.m_280614_(this.f_96547_, fitted(f_96539_, 118), 10, f_97729_, METAL_TEXT, false);

        Component owner = ownerLine();
        Component balance = Component.m_237110_("screen.synerio.balance.value",
                grouped(f_97732_.rawBalance()));
        // The balance is right-aligned so that it ends LEFT_X pixels from the window's right edge.
        // Because its width is capped at 84, a 50-pixel balance starts at WIDTH − 60, and any
        // longer one starts at WIDTH − 94 and is shortened by fitted.
        graphics.m_280614_(this.f_96547_, fitted(balance, 84),
                WIDTH - LEFT_X - Math.min(this.f_96547_.m_92852_(balance), 84), BALANCE_Y, METAL_TEXT, false);
        graphics.m_280614_(this.f_96547_, fitted(owner,
                EmcInterfaceLayout.OWNER_STATUS.width()),
                EmcInterfaceLayout.OWNER_STATUS.x(), OWNER_Y, METAL_MUTED, false);
        graphics.m_280614_(this.f_96547_, f_169604_, f_97730_, f_97731_, METAL_MUTED, false);

        EmcInterfaceBlockEntity blockEntity = f_97732_.blockEntity();
        // Without a block entity, only the title, balance, owner line and inventory label are
        // drawn; every control, filter and transaction line is skipped.
        if (blockEntity == null) {
            return;
        }
        InterfaceMode mode = blockEntity.mode();
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.synerio.section.mode"),
                LEFT_X + 4, LABEL_ROW_1, METAL_MUTED, false);
        drawButton(graphics, EmcInterfaceLayout.MODE_CONTROL,
                Component.m_237115_("screen.synerio.mode." + mode.serialisedName()),
                mouseX, mouseY, true);
        graphics.m_280614_(this.f_96547_, fitted(Component.m_237115_(
                        "screen.synerio.flow." + mode.serialisedName()), LEFT_W - 8),
                LEFT_X + 4, FLOW_Y, METAL_MUTED, false);

        // The insertion and extraction flags of the mode decide the button's hover state and
        // whether the disabled overlays are applied further down.
        boolean acceptsInput = mode.allowsInsertion();
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.synerio.section.input"),
                LEFT_X + 4, LABEL_ROW_2, METAL_MUTED, false);
        drawButton(graphics, EmcInterfaceLayout.INPUT_CONTROL,
                Component.m_237115_("screen.synerio.filter."
                        + blockEntity.inputFilter().mode().name().toLowerCase(Locale.ROOT)), mouseX, mouseY,
                acceptsInput);

        boolean hasOutput = mode.allowsExtraction();
        graphics.m_280614_(this.f_96547_, Component.m_237115_(
                        "screen.synerio.section.output"), RIGHT_X + 4, LABEL_ROW_1, METAL_MUTED, false);
        var output = blockEntity.outputFilter();
        // Only the first output entry gets an icon, drawn one pixel inside OUTPUT_SLOT. With no
        // entries, ghostItem receives null and the cross stays visible.
        ghostItem(graphics, output.entries().isEmpty() ? null : output.entries().get(0),
                EmcInterfaceLayout.OUTPUT_SLOT.x() + 1,
                EmcInterfaceLayout.OUTPUT_SLOT.y() + 1);
        Component outputName = describeOutput(output);
        graphics.m_280614_(this.f_96547_, fitted(outputName, EmcInterfaceLayout.OUTPUT_NAME.width()),
                EmcInterfaceLayout.OUTPUT_NAME.x(),
                EmcInterfaceLayout.OUTPUT_NAME.y() + 5, METAL_TEXT, false);

        graphics.m_280614_(this.f_96547_, Component.m_237115_(
                        "screen.synerio.section.entries"), RIGHT_X + 4, RIGHT_LABEL_2,
                METAL_MUTED, false);
        var configuredEntries = blockEntity.inputFilter().entries();
        // The loop stops at whichever is smaller, the grid capacity or the entry count. Entries
        // beyond the grid are kept but not shown.
        for (int index = 0; index < EmcInterfaceLayout.FILTER_COLUMNS * EmcInterfaceLayout.FILTER_ROWS
                && index < configuredEntries.size(); index++) {
            var slot = EmcInterfaceLayout.filterSlot(index);
            ghostItem(graphics, configuredEntries.get(index), slot.x() + 1, slot.y() + 1);
        }

        // Overlays come after the buttons and icons so they dim those too. A disabled input button
        // still shows its filter-mode label under the overlay.
        if (!acceptsInput) {
            overlay(graphics, EmcInterfaceLayout.INPUT_CONTROL);
            overlay(graphics, EmcInterfaceLayout.FILTER_GRID);
        }
        if (!hasOutput) {
            overlay(graphics, EmcInterfaceLayout.OUTPUT_SLOT);
            overlay(graphics, EmcInterfaceLayout.OUTPUT_NAME);
        }
        renderLastTransaction(graphics, blockEntity);
    }

    /**
     * Three outcomes: an empty owner label gives the "none" text, the label "?" gives the "other"
     * text with only availability, and any other label is shown with its availability.
     * availability is built even when the first branch discards it.
     */
    private Component ownerLine() {
        String label = f_97732_.ownerLabel();
        Component availability = Component.m_237115_("availability.synerio."
                + f_97732_.availability());
        if (label.isEmpty()) {
            return Component.m_237115_("screen.synerio.owner.none");
        }
        if ("?".equals(label)) {
            return Component.m_237110_("screen.synerio.owner.other", availability);
        }
        return Component.m_237110_("screen.synerio.owner", label, availability);
    }

    private void renderLastTransaction(GuiGraphics graphics, EmcInterfaceBlockEntity blockEntity) {
        TransactionNote note = blockEntity.lastTransaction();
        // With no recorded transaction, a "none" line is shown. Otherwise the inbound flag picks
        // the in or out key, filled with item name, count and the EMC amount, which gets comma
        // grouping.
        Component line = note == null
                ? Component.m_237115_("screen.synerio.last.none")
                : Component.m_237110_(note.inbound()
                        ? "screen.synerio.last.in" : "screen.synerio.last.out",
                itemName(note.item()), note.count(), grouped(note.emc().toString()));
        graphics.m_280614_(this.f_96547_, fitted(line,
                        EmcInterfaceLayout.ACTIVITY_LINE.width() - 8),
                EmcInterfaceLayout.ACTIVITY_LINE.x() + 4, 132, METAL_MUTED, false);
    }

    /**
     * Buttons are positioned from layout coordinates without the f_97735_/f_97736_ offset,
     * matching the other text-pass drawing. A disabled button never shows the hover fill.
     */
    private void drawButton(GuiGraphics graphics, EmcInterfaceLayout.Rect bounds,
            Component label, int mouseX, int mouseY, boolean enabled) {
        // Labels are truncated to the button interior.
        boolean hovered = enabled && inside(mouseX, mouseY, bounds);
        Component visible = fitted(label, bounds.width() - 8);
        chamferedPanelAt(graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height(),
                hovered ? BUTTON_HOVER : BUTTON_FILL, METAL_HIGHLIGHT, METAL_SHADOW);
        // The label is centred horizontally by its measured width. Vertically it sits (height − 8)
        // / 2 below the top, so a 20-high button places it 6 pixels down.
        graphics.m_280614_(this.f_96547_, visible,
                bounds.x() + (bounds.width() - this.f_96547_.m_92852_(visible)) / 2,
                bounds.y() + (bounds.height() - 8) / 2, METAL_TEXT, false);
    }

    /**
     * The overlay is inset one pixel on every side, so the outermost ring of the covered control
     * is left undimmed.
     */
    private void overlay(GuiGraphics graphics, EmcInterfaceLayout.Rect bounds) {
        graphics.m_280509_(bounds.x() + 1, bounds.y() + 1,
                bounds.x() + bounds.width() - 1, bounds.y() + bounds.height() - 1, DISABLED_OVERLAY);
    }

    /**
     * The empty-whitelist test runs before the entries test. An output filter for which
     * isEmptyWhitelist is true reads as "none" rather than "all", even when it has no entries.
     * Otherwise the name of the first entry is used.
     */
    private Component describeOutput(ItemFilter output) {
        if (output.isEmptyWhitelist()) {
            return Component.m_237115_("screen.synerio.output.none");
        }
        if (output.entries().isEmpty()) {
            return Component.m_237115_("screen.synerio.output.all");
        }
        return itemName(output.entries().get(0));
    }

    /**
     * A non-positive width yields an empty component. Text that fits is returned unchanged, with
     * its styling. Otherwise a new literal is built from the plain string: the m_92834_ result for
     * the space left after the ellipsis, plus "...". Any styling is lost in that case. A width no
     * larger than the ellipsis itself gives just "...".
     */
    private Component fitted(Component text, int maxWidth) {
        if (maxWidth <= 0) {
            return Component.m_237119_();
        }
        String plain = text.getString();
        if (this.f_96547_.m_92895_(plain) <= maxWidth) {
            return text;
        }
        int ellipsisWidth = this.f_96547_.m_92895_("...");
        if (maxWidth <= ellipsisWidth) {
            return Component.m_237113_("...");
        }
        return Component.m_237113_(this.f_96547_.m_92834_(plain, maxWidth - ellipsisWidth) + "...");
    }

    /**
     * Tooltips use this to appear only for labels longer than their slot, measuring the component
     * with m_92852_.
     */
    private boolean isTruncated(Component text, int maxWidth) {
        return this.f_96547_.m_92852_(text) > maxWidth;
    }

    /**
     * A registered item shows its stack name. When item returns empty, the raw id string is shown
     * instead.
     */
    private static Component itemName(BridgeItemKey key) {
        return item(key).map(found -> new ItemStack(found).m_41786_())
                .orElseGet(() -> Component.m_237113_(key.itemId()));
    }

    private static Optional<Item> item(BridgeItemKey key) {
        // m_135820_ can return null for an id it cannot parse; that case maps to an empty Optional
        // before any registry lookup.
        ResourceLocation id = ResourceLocation.m_135820_(key.itemId());
        return id == null ? Optional.empty() : BuiltInRegistries.f_257033_.m_6612_(id);
    }

    /**
     * A null key or an id that item cannot resolve draws nothing, leaving the ghost cross visible.
     */
    private void ghostItem(GuiGraphics graphics, BridgeItemKey key, int x, int y) {
        if (key != null) {
            item(key).ifPresent(found -> graphics.m_280480_(new ItemStack(found), x, y));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // renderControlTooltip runs last, after the superclass call and m_280072_, so its tooltip
        // comes after everything else drawn in the frame.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        renderControlTooltip(graphics, mouseX, mouseY);
    }

    /**
     * At most one tooltip is shown per frame, and the checks run in a fixed priority order. The
     * overflow tooltips for the owner line and the output name come first and return early. After
     * those come the mode button, the input button, the output slot and then the filter grid.
     */
    private void renderControlTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        EmcInterfaceBlockEntity blockEntity = f_97732_.blockEntity();
        if (blockEntity == null) {
            return;
        }
        InterfaceMode mode = blockEntity.mode();
        List<Component> lines = new ArrayList<>();
        Component owner = ownerLine();
        if (inside(mouseX, mouseY, EmcInterfaceLayout.OWNER_STATUS)
                && isTruncated(owner,
                EmcInterfaceLayout.OWNER_STATUS.width())) {
            graphics.m_280666_(this.f_96547_, List.of(owner), mouseX, mouseY);
            return;
        }
        Component outputName = describeOutput(blockEntity.outputFilter());
        if (inside(mouseX, mouseY, EmcInterfaceLayout.OUTPUT_NAME)
                && isTruncated(outputName,
                EmcInterfaceLayout.OUTPUT_NAME.width())) {
            graphics.m_280666_(this.f_96547_, List.of(outputName), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, EmcInterfaceLayout.MODE_CONTROL)) {
            lines.add(Component.m_237115_("screen.synerio.mode." + mode.serialisedName()));
            lines.add(Component.m_237115_("screen.synerio.flow." + mode.serialisedName()));
            lines.add(Component.m_237115_("screen.synerio.tip.cycle"));
        } else if (inside(mouseX, mouseY, EmcInterfaceLayout.INPUT_CONTROL)) {
            String filter = blockEntity.inputFilter().mode().name().toLowerCase(Locale.ROOT);
            lines.add(Component.m_237115_("screen.synerio.filter." + filter));
            lines.add(Component.m_237115_("screen.synerio.filter.meaning." + filter));
            // An inactive input control still explains its filter mode, but replaces the cycle
            // hint with the inactive hint.
            if (mode.allowsInsertion()) {
                lines.add(Component.m_237115_("screen.synerio.tip.cycle"));
            } else {
                lines.add(Component.m_237115_("screen.synerio.tip.inactive"));
            }
        } else if (inside(mouseX, mouseY, EmcInterfaceLayout.OUTPUT_SLOT)) {
            lines.add(describeOutput(blockEntity.outputFilter()));
            lines.add(Component.m_237115_("screen.synerio.tip.output.set"));
            lines.add(Component.m_237115_("screen.synerio.tip.output.all"));
            lines.add(Component.m_237115_("screen.synerio.tip.output.none"));
            // The output tooltip always lists the set, all and none hints; the inactive hint is
            // added after them when the mode forbids extraction.
            if (!mode.allowsExtraction()) {
                lines.add(Component.m_237115_("screen.synerio.tip.inactive"));
            }
        } else if (filterSlotAt(mouseX, mouseY) >= 0) {
            lines.add(Component.m_237115_("screen.synerio.section.entries"));
            lines.add(Component.m_237115_("screen.synerio.tip.entry.add"));
            lines.add(Component.m_237115_("screen.synerio.tip.entry.remove"));
            if (!mode.allowsInsertion()) {
                lines.add(Component.m_237115_("screen.synerio.tip.inactive"));
            }
        }
        if (!lines.isEmpty()) {
            graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Configuration hits are consumed here and never reach the superclass handler; clicks
        // outside every control return false and fall through.
        if (handleConfigurationClick(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean handleConfigurationClick(double mouseX, double mouseY, int button) {
        EmcInterfaceBlockEntity blockEntity = f_97732_.blockEntity();
        if (blockEntity == null) {
            return false;
        }
        InterfaceMode mode = blockEntity.mode();
        // Only button 1 counts as the alternate click; every other button value follows the
        // primary-click paths.
        boolean rightClick = button == 1;
        // carried holds the registry id of the item in the stack from m_142621_(), and stays empty
        // when m_41619_ reports that stack as empty.
        Optional<ResourceLocation> carried = f_97732_.m_142621_().m_41619_()
                ? Optional.empty()
                : Optional.ofNullable(BuiltInRegistries.f_257033_.m_7981_(f_97732_.m_142621_().m_41720_()));

        // Controls are tested in a fixed order (mode, input, output, filter grid) and the first
        // hit decides the action.
        if (inside(mouseX, mouseY, EmcInterfaceLayout.MODE_CONTROL)) {
            return send(ConfigureInterfacePayload.Action.CYCLE_INTERFACE_MODE, Optional.empty());
        }
        if (inside(mouseX, mouseY, EmcInterfaceLayout.INPUT_CONTROL)) {
            return mode.allowsInsertion()
                    ? send(ConfigureInterfacePayload.Action.CYCLE_INPUT_MODE, Optional.empty())
                    : consumeSilently();
        }
        if (inside(mouseX, mouseY, EmcInterfaceLayout.OUTPUT_SLOT)) {
            if (!mode.allowsExtraction()) {
                return consumeSilently();
            }
            // On the output slot, the alternate click sends DISABLE_OUTPUT. A primary click with a
            // carried item sends SET_OUTPUT with that item, and one with an empty hand sends
            // CLEAR_OUTPUT.
            if (rightClick) {
                return send(ConfigureInterfacePayload.Action.DISABLE_OUTPUT, Optional.empty());
            }
            return carried.isPresent()
                    ? send(ConfigureInterfacePayload.Action.SET_OUTPUT, carried)
                    : send(ConfigureInterfacePayload.Action.CLEAR_OUTPUT, Optional.empty());
        }
        int slot = filterSlotAt(mouseX, mouseY);
        if (slot >= 0) {
            if (!mode.allowsInsertion()) {
                return consumeSilently();
            }
            var entries = blockEntity.inputFilter().entries();
            // A primary click with a carried item toggles that item, whichever cell was hit.
            // Otherwise an occupied cell toggles its own entry. The same applies to an alternate
            // click made while carrying something. An empty cell clicked with an empty hand is
            // only consumed.
            if (!rightClick && !carried.isEmpty()) {
                return send(ConfigureInterfacePayload.Action.TOGGLE_INPUT_ENTRY, carried);
            }
            if (slot < entries.size()) {
                return send(ConfigureInterfacePayload.Action.TOGGLE_INPUT_ENTRY,
                        Optional.ofNullable(ResourceLocation.m_135820_(entries.get(slot).itemId())));
            }
            return consumeSilently();
        }
        return false;
    }

    /**
     * Inactive controls still consume their click without sending a packet.
     */
    private boolean consumeSilently() {
        return true;
    }

    /**
     * Mouse coordinates are made window-relative first. Callers treat any negative result as "no
     * filter cell".
     */
    private int filterSlotAt(double mouseX, double mouseY) {
        return EmcInterfaceLayout.filterSlotAt(mouseX - f_97735_, mouseY - f_97736_);
    }

    /**
     * The click sound plays locally, before the payload is sent with the menu's block position.
     * Returning true marks the click as handled.
     */
    private boolean send(ConfigureInterfacePayload.Action action, Optional<ResourceLocation> item) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        BridgeNetwork.sendToServer(new ConfigureInterfacePayload(action, f_97732_.pos(), item));
        return true;
    }

    private boolean inside(double mouseX, double mouseY,
            EmcInterfaceLayout.Rect bounds) {
        return bounds.contains(mouseX - f_97735_, mouseY - f_97736_);
    }

    /**
     * Commas go in every three digits, counted from the right, as the reversed string is built.
     * For "1234567" the loop builds "765,432,1", which reverses to "1,234,567". For "123" no comma
     * is added, because the third digit is at index 0. An empty string, or one with any non-digit
     * such as a sign or decimal point, is returned unchanged.
     */
    private static String grouped(String digits) {
        if (digits.isEmpty() || !digits.chars().allMatch(Character::isDigit)) {
            return digits;
        }
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (int index = digits.length() - 1; index >= 0; index--) {
            out.append(digits.charAt(index));
            count++;
            if (count % 3 == 0 && index > 0) {
                out.append(',');
            }
        }
        return out.reverse().toString();
    }
}
