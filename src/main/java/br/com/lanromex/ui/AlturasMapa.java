/*
 * On each chunk load in the "minecraft:openworld" dimension, rebuilds four heightmap types for
 * chunks that come from storage. If the WORLD_SURFACE heightmap differs in any column, the chunk
 * is marked unsaved so the rebuilt values get written back. register() must be called once to
 * attach onLoad to the NeoForge event bus. The static counter corrigidos counts corrected chunks
 * across all loads and drives the periodic log.
 */
package br.com.lanromex.ui;

import com.mojang.logging.LogUtils;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.slf4j.Logger;

final class AlturasMapa {
    private static final Logger LOG = LogUtils.getLogger();
    private static final Set<String> DIMENSOES = Set.of("minecraft:openworld");
    private static final Set<Heightmap.Types> TIPOS = EnumSet.of(
            Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Heightmap.Types.OCEAN_FLOOR);

    private static long corrigidos;

    private AlturasMapa() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener(AlturasMapa::onLoad);
    }

    // Recalcula os heightmaps de chunks já existentes e marca o chunk para salvar se algo mudou.
    private static void onLoad(ChunkEvent.Load event) {
        // Freshly generated chunks are skipped; only chunks already on disk are checked.
        if (event.isNewChunk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (!DIMENSOES.contains(level.dimension().location().toString())) return;

        // One entry per column of the 16×16 chunk; index i maps to x = i & 15 and z = i >> 4, so i
        // = 37 is x 5, z 2.
        int[] antes = new int[256];
        Heightmap surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE);
        for (int i = 0; i < antes.length; i++) antes[i] = surface.getFirstAvailable(i & 15, i >> 4);

        // Rebuilds all four types from the chunk's blocks, but only WORLD_SURFACE is compared
        // afterwards.
        Heightmap.primeHeightmaps(chunk, TIPOS);

        Heightmap depois = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE);
        for (int i = 0; i < antes.length; i++) {
            if (depois.getFirstAvailable(i & 15, i >> 4) != antes[i]) {
                chunk.setUnsaved(true);
                corrigidos++;
                // Logs on the 1st, 2001st, 4001st … corrected chunk.
                if (corrigidos % 2000 == 1)
                    LOG.info("LanromexUI: heightmaps do mapa corrigidos em {} chunks até agora", corrigidos);
                // One differing column is enough to mark the chunk, so the scan stops there.
                return;
            }
        }
    }
}
