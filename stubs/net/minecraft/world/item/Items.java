// Stand-in for Minecraft's Items: the vanilla items the mods name (constants or ids), registered as minecraft:<id>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = item("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item APPLE = food("apple", 4, 0.3F);
    /**
     * Minecraft's soups and stews leave a bowl when eaten; these stub food properties name no item
     * to leave, here and on the other stews.
     */
    public static final Item BEETROOT_SOUP = item("beetroot_soup", new Item(new Item.Properties().stacksTo(1).food(food(6, 0.6F).build())));
    /**
     * A plain item here, so it picks up no fluid as Minecraft's bucket does.
     */
    public static final Item BUCKET = item("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHEST = item("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item COD = food("cod", 2, 0.1F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
    public static final Item COOKIE = food("cookie", 2, 0.1F);
    public static final Item CORNFLOWER = item("cornflower");
    public static final Item DANDELION = item("dandelion");
    public static final Item DIAMOND = item("diamond");
    public static final Item ECHO_SHARD = item("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * A plain item, so it cannot be thrown as in Minecraft; likewise the ender pearl.
     */
    public static final Item EGG = item("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ENDER_PEARL = item("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FEATHER = item("feather");
    public static final Item FISHING_ROD = item("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GLOW_BERRIES = food("glow_berries", 2, 0.1F);
    /**
     * Minecraft's golden apple also gives Regeneration II for 100 ticks; this stub gives only the
     * absorption effect.
     */
    public static final Item GOLDEN_APPLE = item("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(food(4, 1.2F)
            .alwaysEdible().effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0), 1.0F).build())));
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Minecraft also gives this item a glass bottle as its crafting remainder; this stub sets
     * none.
     */
    public static final Item HONEY_BOTTLE = item("honey_bottle", new HoneyBottleItem(new Item.Properties().stacksTo(16).food(food(6, 0.1F).build())));
    public static final Item IRON_BARS = item("iron_bars");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item LEATHER = item("leather");
    public static final Item LIGHT_BLUE_SHULKER_BOX = item("light_blue_shulker_box", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LIME_SHULKER_BOX = item("lime_shulker_box", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MELON_SLICE = food("melon_slice", 2, 0.3F);
    public static final Item MILK_BUCKET = item("milk_bucket", new MilkBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item MUSHROOM_STEW = item("mushroom_stew", new Item(new Item.Properties().stacksTo(1).food(food(6, 0.6F).build())));
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NETHER_STAR = item("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item OXEYE_DAISY = item("oxeye_daisy");
    public static final Item PAPER = item("paper");
    public static final Item PLAYER_HEAD = item("player_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item POPPY = item("poppy");
    public static final Item POTION = item("potion", new PotionItem(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item PURPLE_SHULKER_BOX = item("purple_shulker_box", new Item(new Item.Properties().stacksTo(1)));
    public static final Item RABBIT_STEW = item("rabbit_stew", new Item(new Item.Properties().stacksTo(1).food(food(10, 0.6F).build())));
    public static final Item SKELETON_SKULL = item("skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item SPYGLASS = item("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SUSPICIOUS_STEW = item("suspicious_stew", new Item(new Item.Properties().stacksTo(1).food(food(6, 0.6F).build())));
    public static final Item SWEET_BERRIES = food("sweet_berries", 2, 0.1F);
    public static final Item WHEAT_SEEDS = item("wheat_seeds");
    public static final Item WHITE_SHULKER_BOX = item("white_shulker_box", new Item(new Item.Properties().stacksTo(1)));
    public static final Item YELLOW_SHULKER_BOX = item("yellow_shulker_box", new Item(new Item.Properties().stacksTo(1)));

    private static FoodProperties.Builder food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
    }

    private static Item food(String id, int nutrition, float saturation) {
        return item(id, new Item(new Item.Properties().food(food(nutrition, saturation).build())));
    }

    private static Item item(String id) { return item(id, new Item(new Item.Properties())); }

    private static Item item(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + id, item); }
}
