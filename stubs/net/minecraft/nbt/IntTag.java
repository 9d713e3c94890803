// Stand-in for Minecraft's IntTag: a int value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int v) { super(v); }

    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return 3; }
    @Override public String toString() { return value + ""; }
}
