package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import br.com.lanromex.rizomamc.item.*;
import br.com.lanromex.rizomamc.registry.LanromexBlocks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Jogo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;

/** The catalog becomes items, tabs and sounds when the start loads rizomamc; without it the load stops. */
class RizomamcLoadTest {
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("rizomamc", id));
    }

    private static JsonObject json(String resource) throws IOException {
        try (var in = new InputStreamReader(RizomamcLoadTest.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static List<JsonObject> group(JsonObject catalog, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    private static double modifier(Item item, Object attribute) {
        return item.components().get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers().stream()
                .filter(e -> e.attribute() == attribute).findFirst().orElseThrow().modifier().amount();
    }

    /** A consumable of the catalog entry (its "_open" twin for a can: stacks of 16). */
    private static void consumable(JsonObject def, String suffix, UseAnim animation, boolean alwaysEdible) {
        String id = def.get("id").getAsString() + suffix;
        ItemStack stack = new ItemStack(assertInstanceOf(LanromexConsumableItem.class, item(id), id));
        assertEquals(animation, stack.getUseAnimation(), id);
        // A catalog entry stacks to its "max", or 64 by default; an opened can always stacks to
        // 16.
        assertEquals(suffix.isEmpty() ? integer(def, "max", 64) : 16, stack.getMaxStackSize(), id);
        assertEquals(integer(def, "nutrition", 0), stack.get(DataComponents.FOOD).nutrition(), id);
        if (alwaysEdible) assertTrue(stack.get(DataComponents.FOOD).canAlwaysEat(), id);
    }

    @Test
    void everyCatalogGroupBecomesItemsOfItsClassWithTabsAndSounds() throws IOException {
        // Starting the host fills the registries the asserts read.
        Jogo.host();
        JsonObject catalog = json("/rizomamc/item_catalog.json");
        for (JsonObject def : group(catalog, "cannedFoods")) {
            String id = def.get("id").getAsString();
            assertInstanceOf(ClosedCanItem.class, item(id), id);
            // A closed can also stacks to 16.
            assertEquals(16, new ItemStack(item(id)).getMaxStackSize());
            consumable(def, "_open", UseAnim.EAT, false);
        }
        for (String g : List.of("singleCannedFoods", "foods")) for (JsonObject def : group(catalog, g)) consumable(def, "", UseAnim.EAT, false);
        for (JsonObject def : group(catalog, "singleDrinks")) consumable(def, "", UseAnim.DRINK, false);
        // Medical items use the bow animation and can always be eaten.
        for (JsonObject def : group(catalog, "medical")) consumable(def, "", UseAnim.BOW, true);
        for (JsonObject def : group(catalog, "preserved"))
            consumable(def, "", def.has("animation") ? UseAnim.DRINK : UseAnim.BOW, def.get("id").getAsString().equals("medkit"));
        for (String g : List.of("foodContainers", "pillContainers", "durableDrinks"))
            for (JsonObject def : group(catalog, g)) {
                Item item = item(def.get("id").getAsString());
                assertInstanceOf((Class<?>) (g.equals("durableDrinks") ? DurableDrinkItem.class : DispensingContainerItem.class), item);
                // Pill containers always have 8 uses; the other groups take "uses", 4 by default.
                assertEquals(g.equals("pillContainers") ? 8 : integer(def, "uses", 4), new ItemStack(item).getMaxDamage());
            }
        Set<String> geo = Set.of("sledgehammer", "aluminum_baseball_bat", "pipe_wrench", "baseball_bat", "pipe", "boxing_gloves");
        for (String g : List.of("weapons", "scrapTools"))
            for (JsonObject def : group(catalog, g)) {
                String id = def.get("id").getAsString();
                Item item = item(id);
                // Checks run in order: a "chainsaw" prefix first, then the geo set, then the
                // catalog type, and SwordItem by default.
                Class<?> type = id.startsWith("chainsaw") ? AnimatedChainsawItem.class : geo.contains(id) ? GeoMeleeWeaponItem.class
                        : Map.<String, Class<?>>of("axe", AxeItem.class, "pickaxe", PickaxeItem.class, "shovel", ShovelItem.class, "hoe", HoeItem.class).getOrDefault(def.get("type").getAsString(), SwordItem.class);
                assertInstanceOf(type, item, id);
                assertEquals(def.get("damage").getAsDouble(), modifier(item, Attributes.ATTACK_DAMAGE), 1e-6, id);
                assertEquals(def.get("speed").getAsDouble(), modifier(item, Attributes.ATTACK_SPEED), 1e-6, id);
                // The catalog tier is upper-cased to match the Tiers constant name.
                Tiers tier = Tiers.valueOf(def.get("tier").getAsString().toUpperCase());
                assertEquals(tier.getUses(), new ItemStack(item).getMaxDamage(), id);
            }
        for (JsonObject def : group(catalog, "shields")) {
            String id = def.get("id").getAsString();
            // Only these five shields are GeckoLib shields; durability is 250 unless the entry
            // sets one.
            assertInstanceOf((Class<?>) (id.matches("manhole_shield|police_shield|scrap_shield|stop_sign_shield|trash_lid_shield") ? GeoShieldItem.class : ShieldItem.class), item(id));
            assertEquals(integer(def, "durability", 250), new ItemStack(item(id)).getMaxDamage());
        }
        for (JsonObject def : group(catalog, "armor")) {
            String id = def.get("id").getAsString(), tier = def.get("tier").getAsString();
            ArmorItem armor = assertInstanceOf(ArmorItem.class, item(id), id);
            assertEquals(ArmorItem.Type.valueOf(def.get("slot").getAsString().toUpperCase()), armor.getType(), id);
            // A tier ending in "heavy" uses diamond defense with a durability factor of 38, one
            // ending in "light" uses chain with 20, and any other uses iron with 28.
            var material = tier.endsWith("heavy") ? ArmorMaterials.DIAMOND : tier.endsWith("light") ? ArmorMaterials.CHAIN : ArmorMaterials.IRON;
            assertEquals(material.value().getDefense(armor.getType()), armor.getDefense(), id);
            assertEquals(armor.getType().getDurability(tier.endsWith("heavy") ? 38 : tier.endsWith("light") ? 20 : 28), new ItemStack(armor).getMaxDamage(), id);
        }
        assertEquals(1, new ItemStack(assertInstanceOf(FlashlightItem.class, item("flashlight"))).getMaxStackSize());
        assertEquals(LanromexBlocks.SUPPLY_DROP.get(), assertInstanceOf(BlockItem.class, item("supply_drop")).getBlock());

        JsonObject creative = catalog.getAsJsonObject("creative");
        // Gson keeps the keys in file order, so the tabs must appear in exactly this order.
        assertEquals(List.of("food", "medical", "melee", "tools", "armor"), List.copyOf(creative.keySet()));
        for (String tab : creative.keySet()) {
            var t = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("rizomamc", tab));
            assertEquals("itemGroup.rizomamc." + tab, t.getDisplayName().getString());
            List<String> expected = new ArrayList<>();
            creative.getAsJsonArray(tab).forEach(e -> expected.add("rizomamc:" + e.getAsString()));
            // A tab's items must follow the catalog's list order exactly.
            assertEquals(expected, t.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList(), tab);
        }
        Set<String> sounds = json("/assets/rizomamc/sounds.json").keySet();
        // At least three sounds must be declared, and every one must be registered.
        assertTrue(sounds.size() >= 3);
        for (String sound : sounds) assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("rizomamc", sound)), sound);
    }

    /** The start, in a class loader of its own that has no /rizomamc/item_catalog.json, stops with the catalog's error. */
    @Test
    void withoutTheCatalogTheLoadStops() throws Exception {
        // The loader below defines the classes from this location afresh, so their resource
        // lookups go through it.
        URL classes = host.Host.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader isolated = new URLClassLoader(new URL[] {classes}, RizomamcLoadTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    // The loader tries itself first: any class found in that location is defined
                    // here again, and everything else goes to the parent.
                    if (c == null && findResource(name.replace('.', '/') + ".class") != null) c = findClass(name);
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                // Only the catalog is hidden; the name has no leading slash because
                // Class.getResourceAsStream strips it before asking the loader.
                return name.equals("rizomamc/item_catalog.json") ? null : super.getResource(name);
            }
        }) {
            Class<?> start = isolated.loadClass("host.Host");
            var dir = Files.createTempDirectory("sem-catalogo");
            // Reflection wraps the failure, so the loop below unwraps it to the root cause.
            Throwable e = assertThrows(Exception.class, () -> start.getMethod("start", java.nio.file.Path.class).invoke(null, dir));
            while (e.getCause() != null) e = e.getCause();
            assertInstanceOf(IllegalStateException.class, e);
            assertEquals("Missing /rizomamc/item_catalog.json", e.getMessage());
        }
    }
}
