// Stand-in for Minecraft's GuiGraphics: draws fills, text, items (as small squares) and tooltips into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final List<String> drawn = new ArrayList<>();
    private int originX;
    private int originY;

    /** A canvas of width by height GUI pixels, each drawn as scale by scale image pixels. */
    public GuiGraphics(int width, int height, int scale) {
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.scale(scale, scale);
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8));
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage image() {
        return image;
    }

    /** What was drawn besides fills, one line each, at screen coordinates. */
    public List<String> drawn() {
        return drawn;
    }

    /** Moves the origin (the game's pose translation). */
    public void translate(int dx, int dy) {
        originX += dx;
        originY += dy;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        canvas.setColor(new Color(argb, true));
        canvas.fillRect(originX + Math.min(x1, x2), originY + Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawString: returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        String plain = text.getString();
        drawn.add("text " + (originX + x) + "," + (originY + y) + " " + plain);
        canvas.setColor(new Color(colour | 0xFF000000, true));
        canvas.drawString(plain, originX + x, originY + y + 7);
        return x + font.m_92895_(plain);
    }

    /** renderItem: a 16 by 16 square in a colour of the item's own. */
    public void m_280480_(ItemStack stack, int x, int y) {
        String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        drawn.add("item " + (originX + x) + "," + (originY + y) + " " + id);
        canvas.setColor(new Color(id.hashCode() | 0xFF000000, true));
        canvas.fillRect(originX + x, originY + y, 16, 16);
    }

    /** renderComponentTooltip: a dark box beside the mouse with one line per component. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        int width = lines.stream().mapToInt(font::m_92852_).max().orElse(0);
        drawn.add("tooltip " + x + "," + y + " " + String.join(" | ", lines.stream().map(Component::getString).toList()));
        canvas.setColor(new Color(0xF0100010, true));
        canvas.fillRect(x + 12, y - 12, width + 6, lines.size() * 10 + 4);
        canvas.setColor(Color.WHITE);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawString(lines.get(i).getString(), x + 15, y - 12 + 9 + i * 10);
        }
    }
}
