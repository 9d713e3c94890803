// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level (blocks are kept by the level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    /**
     * Asks the level, unlike Minecraft's chunk, which reads its own sections.
     */
    @Override public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
}
