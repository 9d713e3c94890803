// Stand-in for Minecraft's FlyingMob: a mob without gravity that navigates in 3D.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, true); }
}
