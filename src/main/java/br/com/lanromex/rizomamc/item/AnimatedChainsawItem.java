/*
 * A sword item that GeckoLib animates with one looping controller. A flag fixed at construction
 * makes it loop either "on" or "idle". GeckoLib reads the instance cache created with the item
 * through getAnimatableInstanceCache. The constructor also registers the item for synced
 * animation.
 */
package br.com.lanromex.rizomamc.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class AnimatedChainsawItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * When true the controller loops "on" instead of "idle"; nothing changes the flag after
     * construction.
     */
    private final boolean alwaysPowered;

    public AnimatedChainsawItem(Tier tier, Item.Properties properties, boolean alwaysPowered) {
        super(tier, properties);
        this.alwaysPowered = alwaysPowered;
        // Registration runs after the flag is set, at the end of construction.
        GeoItem.registerSyncedAnimatable(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // setAndContinue keeps the controller running each tick, so the chosen loop never ends on
        // its own.
        controllers.add(new AnimationController<>(this, "main", state ->
            state.setAndContinue(RawAnimation.begin().thenLoop(alwaysPowered ? "on" : "idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
