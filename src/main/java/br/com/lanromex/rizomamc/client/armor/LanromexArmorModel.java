/*
 * Gives GeckoLib the resource paths for one armor family. The geometry and texture are named after
 * the family, while all families share one default animation file. The three paths are built once
 * in the constructor and returned for any animatable; e.g. family "copper" gives
 * geo/item/armor/copper.geo.json and textures/item/armor/copper.png.
 */
package br.com.lanromex.rizomamc.client.armor;

import br.com.lanromex.rizomamc.LanromexMC;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public final class LanromexArmorModel extends GeoModel<GeoAnimatable> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public LanromexArmorModel(String family) {
        this.model = LanromexMC.id("geo/item/armor/" + family + ".geo.json");
        this.texture = LanromexMC.id("textures/item/armor/" + family + ".png");
        this.animation = LanromexMC.id("animations/item/armor/default.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(GeoAnimatable animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(GeoAnimatable animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(GeoAnimatable animatable) {
        return animation;
    }
}
