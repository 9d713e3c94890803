// Stand-in for Minecraft's NbtAccounter: the size budget passed to NbtIo reads (never limits here).
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
