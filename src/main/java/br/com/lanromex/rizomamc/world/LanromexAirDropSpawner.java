/*
 * Spawns an air drop over a target block. It finds the first replaceable block at or above the
 * target, places the entity 60 blocks above that landing height at the block's horizontal centre,
 * and plays the registered "airplane" sound at the landing spot. spawn is the entry point; the
 * other two methods are its helpers, and the class keeps no state.
 */
package br.com.lanromex.rizomamc.world;

import br.com.lanromex.rizomamc.registry.LanromexSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class LanromexAirDropSpawner {
    private static final double SPAWN_HEIGHT = 60.0D;

    public static void spawn(ServerLevel level, BlockPos target) {
        double x = target.getX() + 0.5D;
        double z = target.getZ() + 0.5D;
        BlockPos landing = landingPos(level, target);
        LanromexAirDropEntity entity = new LanromexAirDropEntity(level, x, landing.getY() + SPAWN_HEIGHT, z, landing.getY());
        level.addFreshEntity(entity);
        // The sound plays at ground level, and volume 8 widens how far away it can be heard.
        playAirplane(level, x, landing.getY(), z);
    }

    public static void playAirplane(ServerLevel level, double x, double y, double z) {
        DeferredHolder<SoundEvent, SoundEvent> airplane = LanromexSounds.ALL.get("airplane");
        // Does nothing when no sound is registered under "airplane".
        if (airplane != null) {
            level.playSound(null, x, y, z, airplane.get(), SoundSource.AMBIENT, 8.0F, 1.0F);
        }
    }


    private static BlockPos landingPos(ServerLevel level, BlockPos target) {
        BlockPos pos = target;
        // Steps past a solid target and then keeps climbing, stopping one below the build limit.
        // For example, grass at y 63 with air above gives a landing position of 64.
        if (!level.getBlockState(pos).canBeReplaced()) {
            pos = pos.above();
        }
        while (pos.getY() < level.getMaxBuildHeight() - 1 && !level.getBlockState(pos).canBeReplaced()) {
            pos = pos.above();
        }
        return pos;
    }

    private LanromexAirDropSpawner() {}
}
