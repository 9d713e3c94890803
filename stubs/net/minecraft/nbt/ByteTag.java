// Stand-in for Minecraft's ByteTag: a byte value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v); }

    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }
    @Override public byte getId() { return 1; }
    @Override public String toString() { return value + "b"; }
}
