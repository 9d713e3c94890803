// Stand-in for Minecraft's EnderChestBlock: using it opens the player's own ender chest (27 slots).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class EnderChestBlock extends Block {
    public static final MapCodec<EnderChestBlock> CODEC = simpleCodec(EnderChestBlock::new);

    public EnderChestBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<EnderChestBlock> codec() { return CODEC; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Opens even when the block above is a redstone conductor, which stops the chest opening
        // in Minecraft.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.threeRows(id, inv, p.getEnderChestInventory()),
                Component.translatable("container.enderchest")));
        return InteractionResult.CONSUME;
    }
}
