// Stand-in for Minecraft's Tag: the common interface of every NBT value.
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** A deep copy (immutable tags may return themselves). */
    Tag copy();

    /** The value written as SNBT text. */
    @Override
    String toString();
}
