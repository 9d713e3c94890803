// Stand-in for Minecraft's BellBlock: a bell that rings when hit.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class BellBlock extends Block {
    public static final MapCodec<BellBlock> CODEC = simpleCodec(BellBlock::new);

    public BellBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<BellBlock> codec() { return CODEC; }

    /** Rings the bell at pos (plays the bell sound); false if the block there is not this bell. */
    public boolean attemptToRing(Level level, BlockPos pos, Direction direction) {
        if (!level.getBlockState(pos).is(this)) return false;
        level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 1.0F);
        return true;
    }
}
