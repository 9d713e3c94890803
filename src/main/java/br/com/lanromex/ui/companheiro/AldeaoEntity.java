/*
 * Decorative illager-based villager that takes no damage, is never saved or despawned, never joins
 * raids, and registers no goals of its own. Two synced values carry its look to clients: a skin
 * index and an arm-pose ordinal. A right-click reaches FlorServer.entregar, and only when that
 * accepts does FlorServer.aldeao run for server players. voz picks an ambient sound from the skin
 * group.
 */
package br.com.lanromex.ui.companheiro;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AldeaoEntity extends AbstractIllager {
    /**
     * Order matters: index 0 gets the neutral pose and pillager voice, 1 to 4 count as invocador,
     * and 5 uses the vindicator voice. Indices from SAQUEADORES on are villagers.
     */
    public static final String[] SKINS = {
            "saqueador_azul", "invocador_deserto", "invocador_selva",
            "criomante", "invocador_pantano", "acougueiro",
            "mercador_savana", "aldeao_azaleia"};
    /**
     * First skin index treated as a villager rather than a raider.
     */
    public static final int SAQUEADORES = 6;

    private static final EntityDataAccessor<Integer> SKIN =
            SynchedEntityData.defineId(AldeaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> POSE_BRACO =
            SynchedEntityData.defineId(AldeaoEntity.class, EntityDataSerializers.BYTE);

    /**
     * Ticks left before a temporary pose reverts to CROSSED; server-side only and not synced.
     */
    private int poseTemp;

    public AldeaoEntity(EntityType<? extends AldeaoEntity> tipo, Level level) {
        super(tipo, level);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder atributos() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN, 0);
        builder.define(POSE_BRACO, (byte) 0);
    }

    public int skin() {
        // Clamps the synced value into SKINS, so 9 reads as 7 and -1 as 0.
        return Math.max(0, Math.min(SKINS.length - 1, this.entityData.get(SKIN)));
    }

    void skin(int skin) {
        this.entityData.set(SKIN, skin);
    }

    public boolean aldeao() {
        return skin() >= SAQUEADORES;
    }

    boolean invocador() {
        int s = skin();
        return s >= 1 && s <= 4;
    }

    void pose(IllagerArmPose pose) {
        this.entityData.set(POSE_BRACO, (byte) pose.ordinal());
    }

    @Override
    public IllagerArmPose getArmPose() {
        IllagerArmPose[] poses = IllagerArmPose.values();
        byte ordinal = this.entityData.get(POSE_BRACO);
        IllagerArmPose pose = ordinal >= 0 && ordinal < poses.length ? poses[ordinal] : IllagerArmPose.CROSSED;
        // An out-of-range ordinal falls back to CROSSED, and skin 0 shows NEUTRAL in place of
        // CROSSED.
        return pose == IllagerArmPose.CROSSED && skin() == 0 ? IllagerArmPose.NEUTRAL : pose;
    }

    void poseTemporaria(IllagerArmPose pose, int ticks) {
        // With ticks of 0 or less the countdown never runs, so the pose stays until set again.
        pose(pose);
        this.poseTemp = ticks;
    }


    @Override
    protected void registerGoals() {
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Decrements only while positive; hitting zero restores the crossed pose once.
        if (poseTemp > 0 && --poseTemp == 0) {
            pose(IllagerArmPose.CROSSED);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // PASS lets other interaction handling continue when no flower was delivered.
        if (!FlorServer.entregar(player, hand)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            FlorServer.aldeao(sp, this);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }


    @Override
    public boolean hurt(DamageSource fonte, float quanto) {
        // Rejects every damage source, on top of the invulnerable flag.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Kept out of chunk saves even though persistence is required, so the entity never reloads
        // from disk.
        return false;
    }

    @Override
    public void checkDespawn() {
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanciaAoQuadrado) {
        return false;
    }


    @Override
    public boolean canJoinRaid() {
        return false;
    }

    @Override
    public void applyRaidBuffs(ServerLevel nivel, int onda, boolean festa) {
    }


    @Override
    public net.minecraft.sounds.SoundEvent getCelebrateSound() {
        return SoundEvents.VILLAGER_CELEBRATE;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // No automatic ambient sound; voz supplies the skin-specific sound instead.
        return null;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Example: skin 0 gives the pillager sound, 1 to 4 evoker, 5 vindicator, and 6 or 7 villager.
     */
    net.minecraft.sounds.SoundEvent voz() {
        int skin = skin();
        if (skin >= SAQUEADORES) {
            return SoundEvents.VILLAGER_AMBIENT;
        }
        if (skin == 0) {
            return SoundEvents.PILLAGER_AMBIENT;
        }
        return skin == 5 ? SoundEvents.VINDICATOR_AMBIENT : SoundEvents.EVOKER_AMBIENT;
    }
}
