/*
 * Declares the block register for the "rizomamc" namespace and queues one supply-drop block on it.
 * The block is only built when the register's supplier runs, so BLOCKS must be attached to the mod
 * event bus before SUPPLY_DROP can resolve.
 */
package br.com.lanromex.rizomamc.registry;

import br.com.lanromex.rizomamc.block.LanromexSupplyDropBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LanromexBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "rizomamc");

    private static DeferredHolder<Block, Block> register(String id, Supplier<Block> builder) {
        return BLOCKS.register(id, builder);
    }

    /**
     * Hardness is 6 and blast resistance is 12. noOcclusion stops this block from hiding the faces
     * of neighbouring blocks when they are rendered.
     */
    public static final DeferredHolder<Block, Block> SUPPLY_DROP = register("supply_drop",
        () -> new LanromexSupplyDropBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(6.0F, 12.0F)
                .sound(SoundType.METAL)
                .noOcclusion()));

    private LanromexBlocks() {
    }
}
