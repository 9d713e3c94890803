// Stand-in for Minecraft's Biome: a biome entry (the mods only use its registry key and tags).
package net.minecraft.world.level.biome;

public class Biome {
}
