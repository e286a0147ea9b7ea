// Stand-in for Minecraft's numeric tags: one immutable class for byte, short, int, long, float and double.
package net.minecraft.nbt;

/**
 * One class stands for all six numeric types, so only getId tells a byte from an int; Minecraft
 * has a separate subclass for each, such as ByteTag and IntTag.
 */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public static NumericTag ofByte(byte v) { return new NumericTag((byte) 1, v); }
    public static NumericTag ofShort(short v) { return new NumericTag((byte) 2, v); }
    public static NumericTag ofInt(int v) { return new NumericTag((byte) 3, v); }
    public static NumericTag ofLong(long v) { return new NumericTag((byte) 4, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag((byte) 5, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag((byte) 6, v); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public double getAsDouble() { return value.doubleValue(); }
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return id; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() {
        String suffix = switch (id) {
            case 1 -> "b";
            case 2 -> "s";
            case 4 -> "L";
            case 5 -> "f";
            case 6 -> "d";
            default -> "";
        };
        return value + suffix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && id == other.id && value.equals(other.value);
    }

    @Override
    public int hashCode() { return 31 * id + value.hashCode(); }
}
