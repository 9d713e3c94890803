/*
 * Draws the air drop entity through GeckoLib's entity renderer, using the air drop model for its
 * geometry, texture and animations. The renderer also sets a shadow radius of 1.0, measured in
 * blocks.
 */
package br.com.lanromex.rizomamc.client.airdrop;

import br.com.lanromex.rizomamc.world.LanromexAirDropEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class LanromexAirDropRenderer extends GeoEntityRenderer<LanromexAirDropEntity> {
    public LanromexAirDropRenderer(EntityRendererProvider.Context context) {
        super(context, new LanromexAirDropModel());
        this.shadowRadius = 1.0F;
    }
}
