// Stand-in for Minecraft's client: its player, world, open screen, font and sounds.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class Minecraft {
    /** The window in GUI pixels. */
    public static final int WINDOW_WIDTH = 320;
    public static final int WINDOW_HEIGHT = 256;

    private static final Minecraft INSTANCE = new Minecraft();

    private final SoundManager soundManager = new SoundManager();
    public final Font font = new Font();
    public Player player;
    public Level level;
    public Screen screen;

    private Minecraft() {}

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // Uses a fixed size here, and the old screen gets no removed() call; Minecraft sizes
            // the screen by the window's GUI scale.
            screen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }
}
