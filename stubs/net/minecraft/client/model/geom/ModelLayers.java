// Stand-in for Minecraft's ModelLayers: the vanilla layer names the mods bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation EVOKER = main("evoker");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation IRON_GOLEM = main("iron_golem");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
