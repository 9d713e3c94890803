// Stand-in for Minecraft's FishingHook: a bobber that falls into water, waits to be lured, bites (DATA_BITING)
// and is retrieved by the rod (posting NeoForge's ItemFishedEvent).
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * Extends Entity here, whereas Minecraft's FishingHook is a Projectile that can hook the entities
 * it hits; this one never hooks an entity.
 */
public class FishingHook extends Entity {
    private static final EntityDataAccessor<Boolean> DATA_BITING = SynchedEntityData.defineId(FishingHook.class, EntityDataSerializers.BOOLEAN);
    private int timeUntilLured, timeUntilHooked, nibble;
    private final int luck, lureSpeed;
    private Player owner;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
        luck = 0;
        lureSpeed = 0;
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
        this.owner = player;
        player.fishing = this;
        float pitch = player.getXRot() * Mth.DEG_TO_RAD, yaw = player.getYRot() * Mth.DEG_TO_RAD;
        moveTo(player.getX() - Mth.sin(yaw) * 0.3, player.getEyeY(), player.getZ() + Mth.cos(yaw) * 0.3, player.getYRot(), player.getXRot());
        setDeltaMovement(-Mth.sin(yaw) * Mth.cos(pitch) * 0.6, -Mth.sin(pitch) * 0.6 + 0.1, Mth.cos(yaw) * Mth.cos(pitch) * 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_BITING, false); }

    public Player getPlayerOwner() { return owner; }

    private boolean shouldStopFishing(Player player) {
        boolean rod = player.getMainHandItem().getItem() instanceof FishingRodItem || player.getOffhandItem().getItem() instanceof FishingRodItem;
        return player.isRemoved() || !player.isAlive() || !rod || distanceToSqr(player) > 1024.0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && (owner == null || shouldStopFishing(owner))) { discard(); return; }
        boolean inWater = isInWater();
        if (inWater) {
            setDeltaMovement(getDeltaMovement().multiply(0.5, 0.0, 0.5));
            if (!level().isClientSide) catchingFish();
        } else {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.92));
    }

    private void catchingFish() {
        if (nibble > 0) {
            if (--nibble <= 0) {
                timeUntilLured = 0;
                timeUntilHooked = 0;
                entityData.set(DATA_BITING, false);
            }
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked <= 0) {
                nibble = Mth.nextInt(random, 20, 40);
                entityData.set(DATA_BITING, true);
            }
        } else if (timeUntilLured > 0) {
            if (--timeUntilLured <= 0) timeUntilHooked = Mth.nextInt(random, 20, 80);
        } else {
            timeUntilLured = Math.max(0, Mth.nextInt(random, 100, 600) - lureSpeed * 20 * 5);
        }
    }

    /** Reels in: with a bite, posts ItemFishedEvent and gives a fish; returns the rod damage. */
    public int retrieve(ItemStack rod) {
        if (level().isClientSide || owner == null || shouldStopFishing(owner)) return 0;
        int damage = 0;
        if (nibble > 0) {
            // Always one cod, and luck is never read; Minecraft rolls the fishing loot table with
            // luck and also spawns an experience orb.
            List<ItemStack> loot = List.of(new ItemStack(Items.COD));
            ItemFishedEvent event = new ItemFishedEvent(loot, onGround() ? 2 : 1, this);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) { discard(); return event.getRodDamage(); }
            for (ItemStack stack : loot) {
                ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
                double dx = owner.getX() - getX(), dy = owner.getY() - getY(), dz = owner.getZ() - getZ();
                item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                level().addFreshEntity(item);
                owner.awardStat(Stats.FISH_CAUGHT, 1);
            }
            damage = 1;
        }
        if (onGround()) damage = 2;
        discard();
        return damage;
    }

    @Override
    public void setRemoved(RemovalReason reason) {
        if (owner != null && owner.fishing == this) owner.fishing = null;
        super.setRemoved(reason);
    }

    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}
}
