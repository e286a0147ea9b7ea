// Stand-in for Minecraft's Language: translation keys to English text, from the mods' en_us.json.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    private Language() {}

    public static void load(Map<String, String> entries) {
        ENTRIES.putAll(entries);
    }

    /** The text for a key; an unknown key reads as the key itself, as in the game. */
    public static String getOrDefault(String key) {
        return ENTRIES.getOrDefault(key, key);
    }
}
