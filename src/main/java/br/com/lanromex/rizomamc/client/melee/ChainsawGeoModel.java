/*
 * Resolves the GeckoLib geometry, texture and animation locations for a chainsaw item from the
 * single family string given at construction.
 */
package br.com.lanromex.rizomamc.client.melee;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.item.AnimatedChainsawItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Modelo/animacoes explicitos para chainsaws. */
public final class ChainsawGeoModel extends GeoModel<AnimatedChainsawItem> {
    private final String family;
    public ChainsawGeoModel(String family) { this.family = family; }
    @Override public ResourceLocation getModelResource(AnimatedChainsawItem item) { return LanromexMC.id("geo/item/" + family + ".geo.json"); }
    /**
     * The texture name adds the digit 0 to the family, so a family "saw" gives
     * textures/item/weapons/saw0.png, while geometry and animation use the bare family name.
     */
    @Override public ResourceLocation getTextureResource(AnimatedChainsawItem item) { return LanromexMC.id("textures/item/weapons/" + family + "0.png"); }
    @Override public ResourceLocation getAnimationResource(AnimatedChainsawItem item) { return LanromexMC.id("animations/item/" + family + ".animation.json"); }
}
