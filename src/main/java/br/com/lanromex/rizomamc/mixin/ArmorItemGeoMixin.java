/*
 * Mixin that makes every ArmorItem a GeckoLib GeoItem, giving each item instance its own
 * animatable cache created at construction, with no animation controllers registered.
 */
package br.com.lanromex.rizomamc.mixin;

import net.minecraft.world.item.ArmorItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mixin(ArmorItem.class)
public abstract class ArmorItemGeoMixin implements GeoItem {
    @Unique
    private final AnimatableInstanceCache rizomamc$geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return rizomamc$geoCache;
    }
}
