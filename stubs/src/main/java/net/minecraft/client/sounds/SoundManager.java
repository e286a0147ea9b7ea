// Stand-in for Minecraft's SoundManager: notes each sound played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }

    /** The sounds played since the last call, which forgets them. */
    public List<SoundInstance> takePlayed() {
        List<SoundInstance> taken = List.copyOf(played);
        played.clear();
        return taken;
    }
}
