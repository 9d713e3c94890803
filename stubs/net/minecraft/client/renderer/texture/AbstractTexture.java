// Stand-in for Minecraft's AbstractTexture: an id and filter flags; no GPU.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private static int nextId = 1;
    private final int id = nextId++;
    public boolean blur, mipmap;

    public void setFilter(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; }

    public int getId() { return id; }

    public void close() {}
}
