// Stand-in for Minecraft's BlockTags: vanilla block tags with a few vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEEHIVES = create("beehives").add("minecraft:beehive", "minecraft:bee_nest");
    /**
     * Members are a short fixed subset that is set when the class loads; in Minecraft they come
     * from data packs, and flowers also holds allium and tulips.
     */
    public static final TagKey<Block> FLOWERS = create("flowers").add("minecraft:dandelion", "minecraft:poppy", "minecraft:cornflower", "minecraft:sunflower");
    public static final TagKey<Block> SAPLINGS = create("saplings").add("minecraft:oak_sapling", "minecraft:birch_sapling", "minecraft:spruce_sapling");
    public static final TagKey<Block> LEAVES = create("leaves").add("minecraft:oak_leaves", "minecraft:birch_leaves", "minecraft:spruce_leaves");
    /**
     * Minecraft's crops tag also holds the melon and pumpkin stems.
     */
    public static final TagKey<Block> CROPS = create("crops").add("minecraft:wheat", "minecraft:carrots", "minecraft:potatoes", "minecraft:beetroots");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors").add("minecraft:oak_door", "minecraft:spruce_door", "minecraft:birch_door");

    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }

    private BlockTags() {}
}
