// Stand-in for Minecraft's Heightmap: per-column first free y of a chunk, for one kind of "surface".
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class Heightmap {
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {}

    /** First y above the highest matching block of local column (x, z), 0..15 each. */
    public int getFirstAvailable(int x, int z) { return heights[x + z * 16]; }
    public void setHeight(int x, int z, int height) { heights[x + z * 16] = height; }

    /** Recomputes the given heightmaps of the chunk from its blocks. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        if (!(chunk instanceof LevelChunk lc)) return;
        int bx = lc.getPos().getMinBlockX(), bz = lc.getPos().getMinBlockZ();
        for (Types t : types) {
            Heightmap map = chunk.getOrCreateHeightmapUnprimed(t);
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++) map.setHeight(x, z, lc.getLevel().getHeight(t, bx + x, bz + z));
        }
    }

    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
