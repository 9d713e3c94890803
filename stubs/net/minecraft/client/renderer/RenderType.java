// Stand-in for Minecraft's RenderType: a named render state with an optional texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and texture, with no render state; beaconBeam ignores its translucent flag.
 */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType lightning() { return new RenderType("lightning", null); }

    public static RenderType lines() { return new RenderType("lines", null); }

    public static RenderType entityTranslucent(ResourceLocation tex) { return new RenderType("entity_translucent", tex); }

    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull", tex); }

    public static RenderType beaconBeam(ResourceLocation tex, boolean translucent) { return new RenderType("beacon_beam", tex); }

    @Override
    public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
