// Stand-in for Minecraft's AbstractIllager (with the raider hooks the mods override): arm pose for rendering.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Minecraft's AbstractIllager extends Raider; this one extends Monster, so it has no raid logic.
 */
public abstract class AbstractIllager extends Monster {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) { super(type, level); }

    public IllagerArmPose getArmPose() { return IllagerArmPose.CROSSED; }
    public boolean canJoinRaid() { return true; }
    public abstract void applyRaidBuffs(ServerLevel level, int wave, boolean unused);
    public abstract SoundEvent getCelebrateSound();

    public enum IllagerArmPose { CROSSED, ATTACKING, SPELLCASTING, BOW_AND_ARROW, CROSSBOW_HOLD, CROSSBOW_CHARGE, CELEBRATING, NEUTRAL }
}
