// Stand-in for Minecraft's FloatTag: a float value.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return 5; }
    @Override public String toString() { return value + "f"; }
}
