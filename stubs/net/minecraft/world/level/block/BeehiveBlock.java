// Stand-in for Minecraft's BeehiveBlock: a hive facing a horizontal direction.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BeehiveBlock extends Block {
    public static final MapCodec<BeehiveBlock> CODEC = simpleCodec(BeehiveBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public BeehiveBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<BeehiveBlock> codec() { return CODEC; }
    /**
     * Only FACING; Minecraft's hive also has a honey level property.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
}
