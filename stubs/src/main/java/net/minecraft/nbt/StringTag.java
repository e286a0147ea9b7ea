// Stand-in for Minecraft's StringTag: an immutable text value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = java.util.Objects.requireNonNull(value); }

    public static StringTag valueOf(String value) { return new StringTag(value); }
    public String getAsString() { return value; }

    @Override
    public byte getId() { return 8; }

    @Override
    public Tag copy() { return this; }

    /** Quotes text for SNBT: double quotes unless the text holds a double quote and no single quote. */
    public static String m_129303_(String text) {
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder(text.length() + 2).append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == quote) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append(quote).toString();
    }

    @Override
    public String toString() { return m_129303_(value); }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag other && value.equals(other.value); }

    @Override
    public int hashCode() { return value.hashCode(); }
}
