// Stand-in for Minecraft's LongTag: a long value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }

    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return 4; }
    @Override public String toString() { return value + "L"; }
}
