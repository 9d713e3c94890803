package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import br.com.lanromex.rizomamc.block.LanromexSupplyDropBlock;
import br.com.lanromex.rizomamc.registry.LanromexBlocks;
import br.com.lanromex.rizomamc.world.LanromexAirDropEntity;
import br.com.lanromex.rizomamc.world.LanromexAirDropSpawner;
import com.atsuishio.superbwarfare.client.overlay.KillMessageOverlay;
import host.Host;
import host.Jogo;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The supply-drop block, the air drop and the SuperbWarfare kill-feed filter. */
class WorldTest {
    /**
     * All tests share one running host, one dev player and one level, so state left by a test
     * carries over; each test works at its own coordinates (x 20, 40 and 60) to keep them apart.
     */
    private static final Host host = Jogo.host();
    private static final ServerPlayer dev = Jogo.dev();
    private static final ServerLevel level = dev.serverLevel();

    /** The eight cells of a supply drop at origin: the column counter-clockwise of facing, the row behind, the layer above. */
    static List<BlockPos> cells(BlockPos origin, Direction facing) {
        // Loop order is up, then right, then back. For example, origin (20, 64, 18) facing SOUTH
        // gives x 20..21 (east is counter-clockwise of south), z 18..17 (north is behind) and y
        // 64..65.
        List<BlockPos> out = new ArrayList<>();
        for (int up = 0; up < 2; up++)
            for (int right = 0; right < 2; right++)
                for (int back = 0; back < 2; back++)
                    out.add(origin.relative(facing.getCounterClockWise(), right).relative(facing.getOpposite(), back).above(up));
        return out;
    }

    static boolean supplyDropAt(BlockPos origin, Direction facing) {
        List<String> parts = new ArrayList<>();
        for (BlockPos p : cells(origin, facing)) {
            BlockState s = level.getBlockState(p);
            // Fails on the first cell that holds another block or a supply drop with another
            // facing, so a partial or rotated drop is rejected.
            if (!s.is(LanromexBlocks.SUPPLY_DROP.get()) || s.getValue(LanromexSupplyDropBlock.FACING) != facing) return false;
            parts.add(s.getValue(LanromexSupplyDropBlock.PART).getSerializedName());
        }
        // All eight cells must carry different PART values. A column of repeated parts, or two
        // drops overlapping, therefore does not count as one drop.
        return parts.size() == 8 && parts.stream().distinct().count() == 8;
    }

    static boolean allAir(BlockPos origin, Direction facing) {
        return cells(origin, facing).stream().allMatch(p -> level.getBlockState(p).isAir());
    }

    /**
     * KeyMapping.click queues one press, and the tick lets the client consume it, so each call is
     * exactly one use.
     */
    static void click(KeyMapping key) {
        KeyMapping.click(key.getKey());
        host.tick(1);
    }

    @Test
    void aSupplyDropFillsAFree2x2x2AndBreaksAsAWhole() {
        var options = Minecraft.getInstance().options;
        dev.teleportTo(20.5, 64, 20.5);
        dev.setYRot(180); // facing north: the drop faces south, towards the player
        dev.setXRot(45);  // at the ground block (20, 63, 18): the drop goes on top of it
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("rizomamc:supply_drop")), 2));
        BlockPos origin = new BlockPos(20, 64, 18);

        // This stone sits inside the footprint (origin.north().above() is one of the eight cells),
        // so placement must be refused as a whole.
        level.setBlock(origin.north().above(), Blocks.STONE.defaultBlockState(), 3); // no room
        // Tick once so the stone is in the world before the click.
        host.tick(1);
        click(options.keyUse);
        // A refused placement leaves no cell behind and does not take an item.
        assertTrue(level.getBlockState(origin).isAir());
        assertEquals(2, dev.getMainHandItem().getCount());

        level.setBlock(origin.north().above(), Blocks.AIR.defaultBlockState(), 3);
        host.tick(5);
        click(options.keyUse);
        assertTrue(supplyDropAt(origin, Direction.SOUTH));
        // One item places all eight cells.
        assertEquals(1, dev.getMainHandItem().getCount());

        // Breaking a single cell must clear the other seven as well.
        dev.gameMode.destroyBlock(origin.east().north().above()); // any cell
        assertTrue(allAir(origin, Direction.SOUTH));
    }

    @Test
    void anAirDropHoversFallsAndLandsAsASupplyDrop() {
        BlockPos target = new BlockPos(40, 64, 40);
        level.setBlock(target, Blocks.STONE.defaultBlockState(), 3); // the first free cell is the one above
        // Clear the events so the sound check below sees only this spawn.
        level.events.clear();
        LanromexAirDropSpawner.spawn(level, target);
        assertTrue(level.events.stream().anyMatch(e -> e.startsWith("sound rizomamc:airplane ")));
        LanromexAirDropEntity drop = level.getEntitiesOfClass(LanromexAirDropEntity.class, new net.minecraft.world.phys.AABB(target).inflate(100)).get(0);
        // The drop appears at Y 125, regardless of the target height.
        assertEquals(125, drop.getY(), 1e-6);

        // After 399 ticks it still hovers; two ticks later it is falling. This brackets the start
        // of the fall at about 400 ticks.
        host.tick(399);
        assertEquals(125, drop.getY(), 1e-6);
        assertFalse(drop.isFalling());
        host.tick(2);
        assertTrue(drop.isFalling());
        assertTrue(drop.getY() < 125);
        // The 600-tick cap ends the loop if the drop never lands. While the entity exists, the
        // landing cells must stay air, because the block only appears once the entity is removed.
        for (int i = 0; i < 600 && !drop.isRemoved(); i++) {
            assertTrue(allAir(target.above(), Direction.NORTH));
            host.tick(1);
        }
        assertTrue(drop.isRemoved());
        // A landed drop faces NORTH, with its origin on the first free cell above the target.
        assertTrue(supplyDropAt(target.above(), Direction.NORTH));
        assertTrue(level.events.stream().anyMatch(e -> e.startsWith("sound minecraft:block.anvil.land ")));
    }

    @Test
    void theKillFeedShowsOnlyPlayerVictims() {
        // Empty the queue so only kills from this test are counted.
        KillMessageOverlay.QUEUE.clear();
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.moveTo(60.5, 64, 0.5);
        level.addFreshEntity(zombie);
        // 10000 damage kills outright, whatever armour or health the target has.
        zombie.hurt(dev.damageSources().playerAttack(dev), 10000);
        assertTrue(zombie.isDeadOrDying());
        // A non-player victim must add nothing to the kill feed.
        assertTrue(KillMessageOverlay.QUEUE.isEmpty());

        // A second player is needed as a player victim; "Alvo" is also reused as a login by other
        // tests.
        ServerPlayer victim = host.login("Alvo");
        victim.hurt(dev.damageSources().playerAttack(dev), 10000);
        assertTrue(victim.isDeadOrDying());
        assertEquals(1, KillMessageOverlay.QUEUE.size());
        assertEquals(victim, KillMessageOverlay.QUEUE.peek().getTarget());
    }
}
