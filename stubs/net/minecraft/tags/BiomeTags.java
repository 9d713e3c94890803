// Stand-in for Minecraft's BiomeTags: vanilla biome tags with the stand-in's biomes as members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /**
     * Each tag holds fewer biomes than in Minecraft: there, is_deep_ocean also holds the cold,
     * frozen and lukewarm deep oceans.
     */
    public static final TagKey<Biome> IS_DEEP_OCEAN = create("is_deep_ocean").add("minecraft:deep_ocean");
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean").add("minecraft:ocean", "minecraft:deep_ocean");
    public static final TagKey<Biome> IS_RIVER = create("is_river").add("minecraft:river");

    private static TagKey<Biome> create(String name) { return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)); }

    private BiomeTags() {}
}
