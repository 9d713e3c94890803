// Stand-in for Minecraft's Phantom: a flying monster that swoops at its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Phantom extends FlyingMob implements Enemy {
    private int attackCooldown;

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        xpReward = 5;
    }

    /**
     * Flies straight at the target and hits on contact; Minecraft's Phantom circles and swoops
     * through AI goals instead.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();
        if (attackCooldown > 0) attackCooldown--;
        if (target == null) return;
        getNavigation().moveTo(target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 1.0);
        if (attackCooldown <= 0 && getBoundingBox().inflate(0.2).intersects(target.getBoundingBox())) {
            attackCooldown = 20;
            doHurtTarget(target);
        }
    }
}
