// Stand-in for Minecraft's DoubleTag: a double value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v); }

    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
    @Override public byte getId() { return 6; }
    @Override public String toString() { return value + "d"; }
}
