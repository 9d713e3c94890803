/*
 * Supplies GeckoLib with the air drop entity's geometry, texture and animation files. Each getter
 * ignores the animatable passed in and returns the same fixed path, so every air drop shares one
 * look and one animation set.
 */
package br.com.lanromex.rizomamc.client.airdrop;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.world.LanromexAirDropEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class LanromexAirDropModel extends GeoModel<LanromexAirDropEntity> {
    @Override
    public ResourceLocation getModelResource(LanromexAirDropEntity animatable) {
        return LanromexMC.id("geo/entity/air_drop.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LanromexAirDropEntity animatable) {
        return LanromexMC.id("textures/entity/air_drop.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LanromexAirDropEntity animatable) {
        return LanromexMC.id("animations/entity/air_drop.animation.json");
    }
}
