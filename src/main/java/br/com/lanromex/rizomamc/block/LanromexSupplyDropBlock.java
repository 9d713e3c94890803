package br.com.lanromex.rizomamc.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A supply drop is a 2x2x2 multiblock: every cell is this block, carrying its
 * {@link Part} and sharing the same facing. The clicked position becomes the
 * {@link Part#LOWER_LEFT_FRONT} origin. Breaking any part removes the whole group.
 */
public class LanromexSupplyDropBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<LanromexSupplyDropBlock> CODEC = simpleCodec(LanromexSupplyDropBlock::new);

    /**
     * Every cell stores its own part so the origin can be recovered from any cell.
     */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** Re-entrancy guard for onRemove: destroying other parts triggers their own onRemove. */
    private static final ThreadLocal<Boolean> REMOVING = ThreadLocal.withInitial(() -> false);

    public LanromexSupplyDropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
            .setValue(PART, Part.LOWER_LEFT_FRONT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer, the opposite of the direction they are looking.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos origin = context.getClickedPos();
        // Returning null cancels placement when any of the eight cells is blocked.
        if (!canPlaceAt(context.getLevel(), origin, facing)) return null;
        return defaultBlockState().setValue(FACING, facing).setValue(PART, Part.LOWER_LEFT_FRONT);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The other cells are set on the server only. UPDATE_ALL sends each change to clients.
        if (!level.isClientSide) {
            placeMultiblockAt(level, pos, state.getValue(FACING));
        }
    }

    /**
     * True when the whole 2x2x2 footprint is free. The origin itself may already
     * be this block.
     */
    public boolean canPlaceAt(LevelAccessor level, BlockPos origin, Direction facing) {
        for (Part part : Part.values()) {
            BlockPos partPos = getPartPos(origin, facing, part);
            BlockState state = level.getBlockState(partPos);
            if (state.canBeReplaced()) continue;
            if (state.getBlock() == this && partPos.equals(origin)) continue;
            return false;
        }
        return true;
    }

    public void placeMultiblockAt(Level level, BlockPos origin, Direction facing) {
        for (Part part : Part.values()) {
            BlockPos partPos = getPartPos(origin, facing, part);
            // This also rewrites the origin with the same block. Because the block does not
            // change, onRemove does not start a group removal.
            level.setBlock(partPos, defaultBlockState().setValue(FACING, facing).setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    public BlockPos getControllerPos(BlockState state, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        Part part = state.getValue(PART);
        Direction right = rightOf(facing);
        Direction back = facing.getOpposite();
        // The inverse of getPartPos. For example, UPPER_RIGHT_BACK at p steps one back toward the
        // front, one opposite the right direction, and one down.
        return pos.relative(right, -part.rightIndex)
            .relative(back, -part.backIndex)
            .below(part.upIndex);
    }

    private BlockPos getPartPos(BlockPos origin, Direction facing, Part part) {
        return origin.relative(rightOf(facing), part.rightIndex)
            .relative(facing.getOpposite(), part.backIndex)
            .above(part.upIndex);
    }

    /**
     * For NORTH facing this returns WEST, so the footprint spreads west and south of the origin.
     */
    private static Direction rightOf(Direction facing) {
        // The footprint extends counter-clockwise of the facing and back (opposite of facing).
        return facing.getCounterClockWise();
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block itself is replaced, not on a state-only change. Nested calls
        // from destroyBlock are skipped by REMOVING.
        if (!level.isClientSide && !REMOVING.get() && state.getBlock() != newState.getBlock()) {
            removeWholeSupplyDrop(level, pos, state);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void removeWholeSupplyDrop(Level level, BlockPos pos, BlockState state) {
        BlockPos origin = getControllerPos(state, pos);
        Direction facing = state.getValue(FACING);
        REMOVING.set(true);
        try {
            for (Part part : Part.values()) {
                BlockPos partPos = getPartPos(origin, facing, part);
                // The triggering cell is already being removed by the caller.
                if (partPos.equals(pos)) continue;
                BlockState partState = level.getBlockState(partPos);
                if (partState.getBlock() == this) {
                    // No drops come from the other cells, so only the broken cell can drop. Their
                    // own onRemove runs with the guard set and returns without recursing.
                    level.destroyBlock(partPos, false);
                }
            }
        } finally {
            // Reset in finally so an exception cannot leave removal disabled on this thread.
            REMOVING.set(false);
        }
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns, and PART keeps its value. Cell offsets are relative to facing, so
        // they still match.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /**
     * One cell of the 2x2x2 footprint, with its offsets from the origin.
     */
    public enum Part implements StringRepresentable {
        LOWER_LEFT_FRONT("lower_left_front", 0, 0, 0),
        LOWER_RIGHT_FRONT("lower_right_front", 1, 0, 0),
        UPPER_LEFT_FRONT("upper_left_front", 0, 1, 0),
        UPPER_RIGHT_FRONT("upper_right_front", 1, 1, 0),
        LOWER_LEFT_BACK("lower_left_back", 0, 0, 1),
        LOWER_RIGHT_BACK("lower_right_back", 1, 0, 1),
        UPPER_LEFT_BACK("upper_left_back", 0, 1, 1),
        UPPER_RIGHT_BACK("upper_right_back", 1, 1, 1);

        private final String name;
        /** 0 = left column, 1 = right column. */
        private final int rightIndex;
        /** 0 = lower layer, 1 = upper layer. */
        private final int upIndex;
        /** 0 = front row, 1 = back row. */
        private final int backIndex;

        Part(String name, int rightIndex, int upIndex, int backIndex) {
            this.name = name;
            this.rightIndex = rightIndex;
            this.upIndex = upIndex;
            this.backIndex = backIndex;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
