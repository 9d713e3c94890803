// Stand-in for Minecraft's TextureManager: a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** Unknown ids get a plain texture, like the game loading a resource texture on first use. */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.computeIfAbsent(id, k -> new AbstractTexture() {});
    }

}
