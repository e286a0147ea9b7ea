// Stand-in for Minecraft's CompoundTag: named tags kept in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** getUUID: reads a four-int array (most significant int first); throws IllegalArgumentException otherwise. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) {
            throw new IllegalArgumentException("No UUID stored under " + key);
        }
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** putUUID */
    public void m_128362_(String key, UUID value) {
        long hi = value.getMostSignificantBits();
        long lo = value.getLeastSignificantBits();
        m_128365_(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    /** putString */
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.valueOf(value)); }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    /** putInt */
    public void m_128405_(String key, int value) { m_128365_(key, NumericTag.ofInt(value)); }

    /** getInt: 0 when absent or not numeric. */
    public int m_128451_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0; }

    /** putBoolean: stored as byte 1 or 0. */
    public void m_128379_(String key, boolean value) { m_128365_(key, NumericTag.ofByte((byte) (value ? 1 : 0))); }

    /** getBoolean: true for a non-zero numeric tag. */
    public boolean m_128471_(String key) { return tags.get(key) instanceof NumericTag n && n.getAsDouble() != 0; }

    /** put: returns the previous tag or null. */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    /** get: null when absent. */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** getCompound: a new empty compound when absent or of another type. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the stored list when its element type matches (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    /** getAllKeys (a live view) */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    public int size() { return tags.size(); }
    public void remove(String key) { tags.remove(key); }

    @Override
    public byte getId() { return 10; }

    @Override
    public Tag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            String key = e.getKey();
            sb.append(sb.length() > 1 ? "," : "")
                    .append(BARE_KEY.matcher(key).matches() ? key : StringTag.m_129303_(key))
                    .append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && tags.equals(other.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
