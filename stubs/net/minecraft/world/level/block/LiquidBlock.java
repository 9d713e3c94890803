// Stand-in for Minecraft's LiquidBlock: a fluid in block form (level 0 = source).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LiquidBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<LiquidBlock> codec() { return simpleCodec(LiquidBlock::new); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }

    @Override protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        // Levels 8 and above give flowing amount 1 here, where Minecraft gives falling water of
        // amount 8. The fluid is always water, since the constructor takes none.
        return level == 0 ? Fluids.WATER.defaultFluidState() : new FluidState(Fluids.FLOWING_WATER, Math.max(1, 8 - level));
    }
}
