// Stand-in for Minecraft's Mob: target, persistence, plain navigation/look/jump controls and the AI step hooks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    protected final LookControl lookControl;
    protected final JumpControl jumpControl;
    protected final PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired, aggressive, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0); }

    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, false); }
    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean canBeLeashed() { return true; }
    protected SoundEvent getAmbientSound() { return null; }
    protected boolean shouldDespawnInPeaceful() { return false; }
    public boolean removeWhenFarAway(double distanceSq) { return true; }

    /** Despawns a mob far (>128 blocks) from every player unless it is persistent. */
    public void checkDespawn() {
        // Only removal beyond 128 blocks is modelled here; Minecraft's Mob also despawns in
        // peaceful when shouldDespawnInPeaceful is true, and removes idle mobs at random beyond 32
        // blocks.
        if (persistenceRequired || requiresCustomPersistence()) return;
        Player nearest = level().getNearestPlayer(this, -1.0);
        if (nearest != null && distanceToSqr(nearest) > 128 * 128 && removeWhenFarAway(distanceToSqr(nearest))) discard();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        InteractionResult r = mobInteract(player, hand);
        return r != null ? r : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        checkDespawn();
        if (target != null && !target.isAlive()) target = null;
        // This stub has no goal or target selectors, so no goals run here, unlike Minecraft's Mob,
        // which ticks both on each server AI step.
        navigation.tick();
        customServerAiStep();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {}

    /** Melee hit with the ATTACK_DAMAGE attribute. */
    public boolean doHurtTarget(Entity target) {
        swing(InteractionHand.MAIN_HAND);
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these two flags are saved, where Minecraft's Mob also saves equipment, drop
        // chances, leash and loot settings.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
