// Stand-in for Minecraft's IntArrayTag: a fixed array of ints, written as [I;1,2,3].
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** The backing array itself (not a copy). */
    public int[] getAsIntArray() { return data; }

    @Override
    public byte getId() { return 11; }

    @Override
    public Tag copy() { return new IntArrayTag(data.clone()); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i > 0 ? "," : "").append(data[i]);
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag other && Arrays.equals(data, other.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
