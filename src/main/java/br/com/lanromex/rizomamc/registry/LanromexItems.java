/*
 * Turns the JSON item catalog into deferred item registrations and records each one in ALL by id,
 * so that creative tabs can look items up by name. The static initialisers run in source order.
 * First come three ammo items, then the catalog groups, the flashlight and the supply-drop block
 * item. Last comes a pass that turns any creative-tab name still missing into a plain Item.
 * Because register ignores ids already in ALL, the first registration of an id wins and later
 * groups cannot replace it. Item objects are only built when the register's suppliers run.
 */
package br.com.lanromex.rizomamc.registry;

import br.com.lanromex.rizomamc.item.AnimatedChainsawItem;
import br.com.lanromex.rizomamc.item.ClosedCanItem;
import br.com.lanromex.rizomamc.item.DispensingContainerItem;
import br.com.lanromex.rizomamc.item.DurableDrinkItem;
import br.com.lanromex.rizomamc.item.FlashlightItem;
import br.com.lanromex.rizomamc.item.GeoMeleeWeaponItem;
import br.com.lanromex.rizomamc.item.GeoShieldItem;
import br.com.lanromex.rizomamc.item.LanromexConsumableItem;
import br.com.lanromex.rizomamc.item.LanromexItemUtil;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LanromexItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("rizomamc");
    /**
     * An insertion-ordered map from id to holder, filled during class initialisation and used as
     * the name lookup for the creative tabs.
     */
    public static final Map<String, DeferredItem<? extends Item>> ALL = new LinkedHashMap<>();
    /**
     * Ids listed here get GeoMeleeWeaponItem whatever their "type" field says.
     */
    private static final Set<String> GEO_WEAPONS = Set.of(
        "sledgehammer", "aluminum_baseball_bat", "pipe_wrench", "baseball_bat", "pipe", "boxing_gloves");
    private static final Set<String> GEO_SHIELDS = Set.of(
        "manhole_shield", "police_shield", "scrap_shield", "stop_sign_shield", "trash_lid_shield");

    static {
        register("light_ammo", () -> new Item(new Item.Properties()));
        register("heavy_ammo", () -> new Item(new Item.Properties()));
        register("medium_ammo", () -> new Item(new Item.Properties()));
    }

    private static void registerCans() {
        for (JsonObject definition : LanromexCatalog.objects("cannedFoods")) {
            String id = definition.get("id").getAsString();
            // Each canned food yields two items: a closed can that names its opened form, and the
            // "_open" consumable.
            register(id, () -> new ClosedCanItem(new Item.Properties().stacksTo(16), id + "_open"));
            // The definition is copied because objects returns entries of the shared catalog tree.
            // Adding "returns" directly would change the catalog for every other reader.
            JsonObject contents = definition.deepCopy();
            contents.addProperty("returns", "tin_can");
            register(id + "_open", () -> new LanromexConsumableItem(
                new Item.Properties().stacksTo(16), contents, UseAnim.EAT, false));
        }
    }

    private static void registerConsumables(String group, UseAnim animation, boolean medical) {
        for (JsonObject definition : LanromexCatalog.objects(group)) {
            // The stack size defaults to 64 when "max" is absent.
            int stack = LanromexItemUtil.integer(definition, "max", 64);
            register(definition.get("id").getAsString(), () -> new LanromexConsumableItem(
                new Item.Properties().stacksTo(stack), definition, animation, medical));
        }
    }

    private static void registerContainers(String group) {
        for (JsonObject definition : LanromexCatalog.objects(group)) {
            // A missing "output" becomes an empty string. Durability comes from "uses" (default 4)
            // and the count from "count" (default 1).
            String output = LanromexItemUtil.string(definition, "output", "");
            int samples = LanromexItemUtil.integer(definition, "count", 1);
            register(definition.get("id").getAsString(), () -> new DispensingContainerItem(
                new Item.Properties().durability(LanromexItemUtil.integer(definition, "uses", 4)), output, samples));
        }
    }

    private static void registerWeapons(String group) {
        for (JsonObject definition : LanromexCatalog.objects(group)) {
            String id = definition.get("id").getAsString();
            String type = LanromexItemUtil.string(definition, "type", "sword");
            Tier tier = tier(LanromexItemUtil.string(definition, "tier", "iron"));
            // Missing fields fall back: durability to the tier's uses, damage to 4 and speed to
            // -2.4.
            int durability = LanromexItemUtil.integer(definition, "durability", tier.getUses());
            // The tier's attack bonus is subtracted because createAttributes adds it back, so the
            // catalog's "damage" is a total. For example, damage 7 on iron, whose bonus is 2,
            // passes 5 here.
            float damage = LanromexItemUtil.decimal(definition, "damage", 4.0F) - tier.getAttackDamageBonus();
            float speed = LanromexItemUtil.decimal(definition, "speed", -2.4F);
            // One Properties instance per definition is captured by the supplier, which adds the
            // attribute modifiers only when it runs.
            Item.Properties props = new Item.Properties().durability(durability);
            Supplier<? extends Item> factory;
            // Both chainsaw ids use sword attributes, and the flag tells AnimatedChainsawItem
            // which of the two it is.
            if (id.equals("chainsaw") || id.equals("chainsaw_sword")) {
                boolean sword = id.equals("chainsaw_sword");
                factory = () -> new AnimatedChainsawItem(tier,
                    props.attributes(SwordItem.createAttributes(tier, damage, speed)), sword);
            } else {
                if (GEO_WEAPONS.contains(id)) {
                    factory = () -> new GeoMeleeWeaponItem(tier,
                        props.attributes(SwordItem.createAttributes(tier, damage, speed)), id, geoWeaponTexture(id));
                } else
                factory = switch (type) {
                    case "axe" -> () -> new AxeItem(tier,
                        props.attributes(DiggerItem.createAttributes(tier, damage, speed)));
                    case "pickaxe" -> () -> new PickaxeItem(tier,
                        props.attributes(DiggerItem.createAttributes(tier, damage, speed)));
                    case "shovel" -> () -> new ShovelItem(tier,
                        props.attributes(DiggerItem.createAttributes(tier, damage, speed)));
                    case "hoe" -> () -> new HoeItem(tier,
                        props.attributes(DiggerItem.createAttributes(tier, damage, speed)));
                    default -> () -> new SwordItem(tier,
                        props.attributes(SwordItem.createAttributes(tier, damage, speed)));
                };
            }
            register(id, factory);
        }
    }

    private static String geoWeaponTexture(String id) {
        return switch (id) {
            // The baseball bat's texture file name differs from its id; every other id maps to a
            // .png named after itself.
            case "baseball_bat" -> "textures/item/weapons/baseball_bat_modular.png";
            default -> "textures/item/weapons/" + id + ".png";
        };
    }

    private static void registerArmor() {
        for (JsonObject definition : LanromexCatalog.objects("armor")) {
            String id = definition.get("id").getAsString();
            String material = LanromexItemUtil.string(definition, "tier", "lanromex_lr_medium");
            // The material is picked by suffix: a name ending "heavy" maps to diamond and one
            // ending "light" to chain. Anything else, including the default, maps to iron.
            Holder<ArmorMaterial> holder = material.endsWith("heavy")
                ? ArmorMaterials.DIAMOND
                : material.endsWith("light") ? ArmorMaterials.CHAIN : ArmorMaterials.IRON;
            // A missing "slot" throws, while an unknown slot becomes a chestplate.
            ArmorItem.Type type = switch (definition.get("slot").getAsString()) {
                case "helmet" -> ArmorItem.Type.HELMET;
                case "leggings" -> ArmorItem.Type.LEGGINGS;
                case "boots" -> ArmorItem.Type.BOOTS;
                default -> ArmorItem.Type.CHESTPLATE;
            };
            // The durability multiplier follows the same suffixes. For example, a heavy helmet
            // gets HELMET.getDurability(38), which is the slot's base value times 38.
            int base = material.endsWith("heavy") ? 38 : material.endsWith("light") ? 20 : 28;
            register(id, () -> new ArmorItem(holder, type,
                new Item.Properties().durability(type.getDurability(base))));
        }
    }

    private static Tier tier(String name) {
        // Unknown tier names fall back to iron, as does the "iron" default used by callers.
        return switch (name) {
            case "wood" -> Tiers.WOOD;
            case "stone" -> Tiers.STONE;
            case "diamond" -> Tiers.DIAMOND;
            case "netherite" -> Tiers.NETHERITE;
            case "gold" -> Tiers.GOLD;
            default -> Tiers.IRON;
        };
    }

    private static void register(String id, Supplier<? extends Item> factory) {
        // A repeated id is skipped here, so neither ALL nor ITEMS receives a second entry for it.
        if (!ALL.containsKey(id)) {
            ALL.put(id, ITEMS.register(id, factory));
        }
    }

    private LanromexItems() {
    }

    static {
        // Order matters here: earlier groups claim ids first, and this block runs after the ammo
        // block above.
        registerCans();
        registerConsumables("singleCannedFoods", UseAnim.EAT, false);
        registerConsumables("foods", UseAnim.EAT, false);
        registerContainers("foodContainers");
        registerConsumables("singleDrinks", UseAnim.DRINK, false);
        // Durable drinks take their durability from "uses" (default 4) and receive the whole
        // catalog entry.
        for (JsonObject definition : LanromexCatalog.objects("durableDrinks")) {
            register(definition.get("id").getAsString(), () -> new DurableDrinkItem(
                new Item.Properties().durability(LanromexItemUtil.integer(definition, "uses", 4)), definition));
        }
        registerConsumables("medical", UseAnim.BOW, true);
        // Pill containers have a fixed durability of 8 and a count of 1, whatever the catalog
        // says.
        for (JsonObject definition : LanromexCatalog.objects("pillContainers")) {
            String output = LanromexItemUtil.string(definition, "output", "");
            register(definition.get("id").getAsString(), () -> new DispensingContainerItem(
                new Item.Properties().durability(8), output, 1));
        }
        registerWeapons("weapons");
        for (JsonObject definition : LanromexCatalog.objects("shields")) {
            String id = definition.get("id").getAsString();
            // Listed shield ids become GeoShieldItem, with a texture path built from the id. Both
            // kinds of shield default to 250 durability.
            if (GEO_SHIELDS.contains(id)) {
                register(id, () -> new GeoShieldItem(new Item.Properties().durability(
                        LanromexItemUtil.integer(definition, "durability", 250)), id,
                    "textures/item/shields/" + id + ".png"));
            } else {
                register(id, () -> new ShieldItem(new Item.Properties()
                        .durability(LanromexItemUtil.integer(definition, "durability", 250))));
            }
        }
        registerWeapons("scrapTools");
        registerArmor();
        for (JsonObject definition : LanromexCatalog.objects("preserved")) {
            String id = definition.get("id").getAsString();
            // Only an explicit "drink" animation gives DRINK; any other value, or none at all,
            // gives BOW. Only the "medkit" id is flagged as medical.
            UseAnim animation = "drink".equals(LanromexItemUtil.string(definition, "animation", ""))
                ? UseAnim.DRINK : UseAnim.BOW;
            int stack = LanromexItemUtil.integer(definition, "max", 64);
            register(id, () -> new LanromexConsumableItem(
                new Item.Properties().stacksTo(stack), definition, animation, "medkit".equals(id)));
        }
        register("flashlight", () -> new FlashlightItem(new Item.Properties().stacksTo(1)));
        // The block holder is only read when this supplier runs, which happens during item
        // registration, after blocks are registered.
        register("supply_drop", () -> new BlockItem(LanromexBlocks.SUPPLY_DROP.get(), new Item.Properties()));
    }

    // Any creative tab entry not registered above becomes a plain item.
    static {
        // These are the same five tab ids that LanromexCreativeTabs builds, so every name a tab
        // lists ends up with an entry in ALL.
        for (String group : new String[] {"food", "medical", "melee", "tools", "armor"}) {
            for (String id : LanromexCatalog.creative(group)) {
                register(id, () -> new Item(new Item.Properties()));
            }
        }
    }
}
