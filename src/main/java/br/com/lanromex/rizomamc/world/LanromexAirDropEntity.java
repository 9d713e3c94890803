/*
 * Runs an air drop that hovers in place for a countdown, then sinks at a fixed speed until it
 * reaches its target height or meets a solid block, and then replaces itself with a supply-drop
 * block. The coordinate constructor sets the start position and the landing height, tick() runs
 * the hover phase and then the fall phase, and the server calls land() once any landing condition
 * holds. The synced FALLING flag switches phases and also drives the animation controller.
 * Countdown, flag and target height are saved to NBT so a reloaded drop carries on. Red smoke
 * columns reach from the target height up to the drop on every other server tick.
 */
package br.com.lanromex.rizomamc.world;

import br.com.lanromex.rizomamc.block.LanromexSupplyDropBlock;
import br.com.lanromex.rizomamc.registry.LanromexBlocks;
import br.com.lanromex.rizomamc.registry.LanromexEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LanromexAirDropEntity extends Entity implements GeoEntity {
    /**
     * Only the server changes this flag; syncing it lets the client's animation controller switch
     * to the falling loop.
     */
    private static final EntityDataAccessor<Boolean> FALLING = SynchedEntityData.defineId(LanromexAirDropEntity.class, EntityDataSerializers.BOOLEAN);
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(0.85F, 0.05F, 0.05F), 1.2F);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FALL = RawAnimation.begin().thenLoop("falling");

    /**
     * 400 ticks is 20 seconds at the standard 20 ticks per second.
     */
    private static final int COUNTDOWN_TICKS = 400;
    /**
     * This is a downward speed in blocks per tick, so the 60-block drop made by
     * LanromexAirDropSpawner takes about 60 / 0.13 ≈ 462 ticks, roughly 23 seconds.
     */
    private static final double FALL_SPEED = -0.13D;
    private static final double LANDING_RENDER_OFFSET = 0.15D;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int countdown = COUNTDOWN_TICKS;
    /**
     * NaN means no landing height is known, and effectiveTargetY then falls back to the entity's
     * own block y.
     */
    private double targetY = Double.NaN;

    public LanromexAirDropEntity(EntityType<? extends LanromexAirDropEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    public LanromexAirDropEntity(Level level, double x, double y, double z, double targetY) {
        this(LanromexEntities.AIR_DROP.get(), level);
        this.setPos(x, y, z);
        this.setDeltaMovement(0.0D, 0.0D, 0.0D);
        this.targetY = targetY;
        this.setFalling(false);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FALLING, false);
    }

    @Override
    public void tick() {
        super.tick();

        // Hover phase: velocity is zeroed every tick, and only the server counts down and flips
        // the synced flag.
        if (!this.isFalling()) {
            this.setDeltaMovement(0.0D, 0.0D, 0.0D);

            if (this.level() instanceof ServerLevel server) {
                if (this.tickCount % 2 == 0) spawnRedSmokeColumn(server, getX(), effectiveTargetY(), getZ(), getY(), 1.0F);
                // The decrement happens before the test, so 400 flips the flag on the 400th server
                // tick. A countdown loaded as 0 flips it on the next tick.
                if (--this.countdown <= 0) this.setFalling(true);
            }
            return;
        }

        this.setDeltaMovement(0.0D, FALL_SPEED, 0.0D);
        // move() applies collisions, so a drop that meets a block above the target stops there and
        // onGround() can end the fall early.
        this.move(MoverType.SELF, this.getDeltaMovement());

        if (this.level() instanceof ServerLevel server && this.tickCount % 2 == 0) {
            spawnRedSmokeColumn(server, getX(), effectiveTargetY(), getZ(), getY(), 1.1F);
        }

        // Any one of the three conditions lands the drop; with a target of 64 it lands once y ≤
        // 64.15. Clients never land, so the entity disappears on the client when the server
        // discards it.
        if (!this.level().isClientSide && (this.getY() <= effectiveTargetY() + LANDING_RENDER_OFFSET || this.onGround() || isBlockedBelow())) {
            land();
        }
    }

    private double effectiveTargetY() {
        return Double.isNaN(this.targetY) ? this.blockPosition().getY() : this.targetY;
    }

    private boolean isBlockedBelow() {
        BlockPos below = this.blockPosition().below();
        BlockState state = this.level().getBlockState(below);
        // Only counts as blocked when the block below has a non-empty collision shape and the drop
        // is not moving upward.
        return !state.getCollisionShape(this.level(), below).isEmpty() && this.getDeltaMovement().y <= 0.0D;
    }

    private void land() {
        // Placement happens only on the server; any other side just removes the entity.
        if (!(this.level() instanceof ServerLevel server)) {
            this.discard();
            return;
        }

        BlockPos origin = BlockPos.containing(this.getX(), effectiveTargetY(), this.getZ());

        // Climbs at most 12 blocks from the target looking for a replaceable block, and keeps the
        // last position tried if none is found.
        for (int attempt = 0; attempt < 12 && !server.getBlockState(origin).canBeReplaced(); attempt++) origin = origin.above();
        // A LanromexSupplyDropBlock is placed as a north-facing multiblock after climbing up to 12
        // more levels until canPlaceAt accepts the spot. Any other registered block is set as a
        // single default state.
        if (LanromexBlocks.SUPPLY_DROP.get() instanceof LanromexSupplyDropBlock supplyDrop) {
            if (!supplyDrop.canPlaceAt(server, origin, Direction.NORTH)) {
                for (int attempt = 0; attempt < 12 && !supplyDrop.canPlaceAt(server, origin, Direction.NORTH); attempt++) {
                    origin = origin.above();
                }
            }
            supplyDrop.placeMultiblockAt(server, origin, Direction.NORTH);
        } else {
            server.setBlock(origin, LanromexBlocks.SUPPLY_DROP.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        server.playSound(null, origin, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.0F, 0.7F);
        // Marks the landing spot with a short column from the block up to 5 above, centred on the
        // block.
        spawnRedSmokeColumn(server, origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, origin.getY() + 5.0D, 2.0F);
        this.discard();
    }

    public static void spawnRedSmokeColumn(ServerLevel server, double x, double startY, double z, double height, float intensity) {
        // Clamps the column to at least 1 and at most 18 blocks above startY. For example, startY
        // 64 and height 124 give maxY 82, and puffs at 64.2, 65.6 … 81.0 make 13 in all; the
        // landing call (height startY+5) gives 4.
        double maxY = Math.max(startY + 1.0D, Math.min(height, startY + 18.0D));
        for (double y = startY + 0.2D; y <= maxY; y += 1.4D) {
            spawnRedSmoke(server, x, y, z, intensity);
        }
    }

    /**
     * Each of the 8 rounds sends one red dust particle scattered up to half of a 0.35–1.0 spread
     * sideways and 0.45 upward, plus one campfire smoke particle. Intensity scales the dust's
     * vertical spread and the smoke's speed.
     */
    public static void spawnRedSmoke(ServerLevel server, double x, double y, double z, float intensity) {
        for (int i = 0; i < 8; i++) {
            double spread = 0.35D + server.random.nextDouble() * 0.65D;
            server.sendParticles(RED_DUST,
                    x + (server.random.nextDouble() - 0.5D) * spread,
                    y + server.random.nextDouble() * 0.45D,
                    z + (server.random.nextDouble() - 0.5D) * spread,
                    1, 0.0D, 0.08D * intensity, 0.0D, 0.0D);
            server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    x, y + 0.1D, z, 1,
                    0.28D, 0.08D, 0.28D, 0.02D * intensity);
        }
    }

    public boolean isFalling() {
        return this.entityData.get(FALLING);
    }

    private void setFalling(boolean falling) {
        this.entityData.set(FALLING, falling);
    }

    @Override
    public boolean isPickable() {
        // Makes the entity targetable by a player's crosshair.
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as false and 0, so a tag without Countdown leaves a hovering drop that
        // starts falling on the next server tick.
        this.setFalling(tag.getBoolean("Falling"));
        this.countdown = tag.getInt("Countdown");
        this.targetY = tag.contains("TargetY") ? tag.getDouble("TargetY") : Double.NaN;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Falling", this.isFalling());
        tag.putInt("Countdown", this.countdown);
        // NaN is never written, so an absent TargetY key restores NaN on load.
        if (!Double.isNaN(this.targetY)) tag.putDouble("TargetY", this.targetY);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition length is 0 ticks, and the animation is chosen again on every frame from
        // the synced flag.
        controllers.add(new AnimationController<>(this, "controller", 0, state ->
                state.setAndContinue(this.isFalling() ? FALL : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
