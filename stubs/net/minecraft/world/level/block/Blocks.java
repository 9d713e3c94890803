// Stand-in for Minecraft's Blocks: the vanilla blocks the mods use (plus stone and water for the default world).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F)));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().replaceable().noCollission().strength(-1.0F, 3600000.8F)));
    /**
     * Chest, note block, campfire, lanterns and torches are plain Block here, without the states
     * and behaviour of Minecraft's own classes for them.
     */
    public static final Block CHEST = register("chest", new Block(Properties.of().strength(2.5F)));
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock(Properties.of().strength(22.5F, 600.0F)));
    public static final Block NOTE_BLOCK = register("note_block", new Block(Properties.of().strength(0.8F)));
    public static final Block BELL = register("bell", new BellBlock(Properties.of().mapColor(MapColor.METAL).strength(5.0F).noOcclusion()));
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().strength(2.0F).noOcclusion()));
    public static final Block LANTERN = register("lantern", new Block(Properties.of().mapColor(MapColor.METAL).strength(3.5F).noOcclusion()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Properties.of().mapColor(MapColor.METAL).strength(3.5F).noOcclusion()));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(Properties.of().noCollission().instabreak()));

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + name, block); }

    private Blocks() {}
}
