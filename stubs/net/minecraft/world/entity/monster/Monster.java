// Stand-in for Minecraft's Monster: hostile mob that chases its target and hits it in melee range.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    private int attackCooldown;

    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 5;
    }

    public static AttributeSupplier.Builder createMonsterAttributes() { return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE); }

    @Override
    protected boolean shouldDespawnInPeaceful() { return true; }

    /**
     * In Minecraft, goals like MeleeAttackGoal chase and hit; Monster itself does neither.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();
        if (attackCooldown > 0) attackCooldown--;
        if (target == null) return;
        getNavigation().moveTo(target, 1.0);
        getLookControl().setLookAt(target);
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        if (attackCooldown <= 0 && distanceToSqr(target) <= reach) {
            attackCooldown = 20;
            doHurtTarget(target);
        }
    }
}
