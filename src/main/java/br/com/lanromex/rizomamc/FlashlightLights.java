package br.com.lanromex.rizomamc;

import br.com.lanromex.rizomamc.item.FlashlightItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side lighting for held flashlights: while a player holds an enabled flashlight,
 * a light block is kept in the air ahead of them and removed again when it is no longer needed.
 */
public final class FlashlightLights {
    /**
     * Stores the dimension with the position so clear() can find the light in the right level
     * after the player changes dimension.
     */
    private record PlacedLight(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Keyed by player UUID, so each player owns at most one light. It is only touched from the
     * player tick and logout handlers.
     */
    private static final Map<UUID, PlacedLight> LIGHTS = new HashMap<>();

    public static void tick(ServerPlayer player) {
        // Runs on every fourth tick only, where tickCount & 3 is 0 (ticks 0, 4, 8 and so on).
        if ((player.tickCount & 3) != 0) return;
        ItemStack active = activeFlashlight(player);
        if (active.isEmpty()) { clear(player); return; }

        ServerLevel level = player.serverLevel();
        BlockPos target = target(player, level);
        PlacedLight previous = LIGHTS.get(player.getUUID());

        // Nothing to do if the light is already at the target in the same dimension.
        if (previous != null && previous.dimension.equals(level.dimension())
            && previous.pos.equals(target)) return;

        // The old light is removed before the new one is placed. A null target therefore leaves
        // the player with no light.
        clear(player);
        if (target == null || !level.getBlockState(target).isAir()) return;
        level.setBlock(target, Blocks.LIGHT.defaultBlockState()
            .setValue(LightBlock.LEVEL, 15), Block.UPDATE_ALL);
        LIGHTS.put(player.getUUID(), new PlacedLight(level.dimension(), target.immutable()));
    }

    public static void clear(ServerPlayer player) {
        PlacedLight previous = LIGHTS.remove(player.getUUID());
        if (previous == null) return;
        ServerLevel level = player.server.getLevel(previous.dimension);
        // Only removes a block that is still a light, so anything placed over it survives. A level
        // that is not loaded is skipped, and the map entry is dropped anyway.
        if (level != null && level.getBlockState(previous.pos).is(Blocks.LIGHT)) {
            level.setBlock(previous.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static ItemStack activeFlashlight(ServerPlayer player) {
        // The main hand is checked before the offhand.
        for (ItemStack stack : new ItemStack[] { player.getMainHandItem(), player.getOffhandItem() }) {
            if (stack.getItem() instanceof FlashlightItem && FlashlightItem.isEnabled(stack)) return stack;
        }
        return ItemStack.EMPTY;
    }

    private static BlockPos target(ServerPlayer player, ServerLevel level) {
        PlacedLight own = LIGHTS.get(player.getUUID());
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        // Prefer a target ~4 blocks out, falling back to closer positions if it's obstructed.
        for (double distance = 4.0D; distance >= 1.0D; distance -= 0.5D) {
            // Samples 4.0, 3.5 and so on down to 1.0 blocks along the look vector. containing()
            // floors each coordinate to a block.
            BlockPos pos = BlockPos.containing(eye.add(look.scale(distance)));
            if (isFree(level, pos, own)) return pos;
        }

        // Last resort is the block above the player's feet, which is head height.
        BlockPos fallback = player.blockPosition().above();
        return isFree(level, fallback, own) ? fallback : null;
    }

    // The player's own light still counts as free space, so it stays where it is.
    private static boolean isFree(ServerLevel level, BlockPos pos, PlacedLight own) {
        return level.getBlockState(pos).isAir()
            || own != null && own.dimension.equals(level.dimension()) && own.pos.equals(pos);
    }

    private FlashlightLights() {}
}
