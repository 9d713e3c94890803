// Stand-in for Minecraft's WeighedSoundEvents: a known sound id (from the registry or an assets sounds.json).
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;

    public WeighedSoundEvents(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }
}
