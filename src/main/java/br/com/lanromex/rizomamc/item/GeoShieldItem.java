/*
 * The shield counterpart of the GeckoLib melee weapon: a ShieldItem storing a model id and texture
 * path for GenericGeoItemModel, which also hides its attach_spike bone. No animation controllers
 * are registered, and the constructor registers the item for synced animation.
 */
package br.com.lanromex.rizomamc.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class GeoShieldItem extends ShieldItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String modelId;
    /**
     * It is passed unchanged to the model as the full texture location inside the mod namespace.
     */
    private final String texturePath;
    public GeoShieldItem(Item.Properties properties, String modelId, String texturePath) {
        super(properties);
        this.modelId = modelId;
        this.texturePath = texturePath;
        GeoItem.registerSyncedAnimatable(this);
    }
    public String modelId() { return modelId; }
    public String texturePath() { return texturePath; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
