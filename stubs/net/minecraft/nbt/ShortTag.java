// Stand-in for Minecraft's ShortTag: a short value.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private ShortTag(short v) { super(v); }

    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return 2; }
    @Override public String toString() { return value + "s"; }
}
