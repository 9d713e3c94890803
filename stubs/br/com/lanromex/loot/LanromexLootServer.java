// Stand-in for the LanromexLoot mod's LanromexLootServer: equipment loot tables by rarity, made into item stacks with LanromexQuality data.
package br.com.lanromex.loot;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunPacks;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Tables: {@code <game>/config/lanromexloot/loot_tables.json} ({"rarity": [entries]}; a broken file fails loadAll), or, without the
 * file, every rarity holds all equipment the game has: armour, shields and melee weapons of the mods' items and the TaCZ guns of the packs.
 */
@Mod("lanromexloot")
public class LanromexLootServer {
    static final Map<String, List<LootEntry>> LOOT_TABLES = new LinkedHashMap<>();
    /** Rewards handed out, by loot instance id. */
    static final Map<String, ItemStack> CREATED = new HashMap<>();
    private static Path root;

    public LanromexLootServer(IEventBus modBus) {}

    public static class LootEntry {
        public String item, gunId, displayName, rarity, category, perk, lootInstanceId;
        public boolean qualityEnabled;
    }

    static void initPaths(MinecraftServer server) { root = server.getServerDirectory().resolve("config").resolve("lanromexloot"); }

    static void loadAll() throws Exception {
        LOOT_TABLES.clear();
        Path file = root.resolve("loot_tables.json");
        if (Files.exists(file)) {
            Map<String, List<LootEntry>> read = new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, List<LootEntry>>>() {}.getType());
            LOOT_TABLES.putAll(read);
            return;
        }
        List<LootEntry> all = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            String cat = item instanceof ArmorItem ? "armor" : item instanceof ShieldItem ? "shield"
                    : item instanceof SwordItem || item instanceof AxeItem ? "melee" : null;
            if (cat != null && !id.getNamespace().equals("minecraft")) all.add(entry(id.toString(), null, cat));
        }
        GunPacks.ensureLoaded();
        GunPacks.GUNS.keySet().forEach(gun -> all.add(entry("tacz:modern_kinetic_gun", gun.toString(), "firearm")));
        for (String rarity : new String[] {"common", "uncommon", "rare", "legendary", "exotic"}) LOOT_TABLES.put(rarity, all);
    }

    private static LootEntry entry(String item, String gunId, String category) {
        LootEntry e = new LootEntry();
        e.item = item;
        e.gunId = gunId;
        e.category = category;
        return e;
    }

    /** A random equipment of the rarity's table (a new instance), or null when the table is empty. */
    static LootEntry resolveEngramEquipment(String rarity) {
        List<LootEntry> table = LOOT_TABLES.getOrDefault(rarity, List.of());
        if (table.isEmpty()) return null;
        LootEntry proto = table.get(ThreadLocalRandom.current().nextInt(table.size()));
        LootEntry e = entry(proto.item, proto.gunId, proto.category);
        e.displayName = proto.displayName;
        e.perk = proto.perk;
        e.rarity = rarity;
        e.lootInstanceId = "engram-" + UUID.randomUUID();
        e.qualityEnabled = true;
        return e;
    }

    static String equipmentType(Object entry) { return ((LootEntry) entry).category; }

    /** The item (a TaCZ gun carries its gun id), named by displayName when set, with its quality. */
    static ItemStack createItem(Object equipment) {
        LootEntry e = (LootEntry) equipment;
        ResourceLocation id = ResourceLocation.tryParse(e.item == null ? "" : e.item);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun != null && e.gunId != null) gun.setGunId(stack, ResourceLocation.parse(e.gunId));
        if (e.displayName != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(e.displayName));
        if (e.qualityEnabled) applyLanromexQuality(stack, e);
        return stack;
    }

    static void applyLanromexQuality(ItemStack stack, LootEntry e) {
        CompoundTag q = new CompoundTag();
        q.putString("rarity", e.rarity == null ? "common" : e.rarity);
        q.putString("category", e.category == null ? "" : e.category);
        q.putString("perk", e.perk == null ? "" : e.perk);
        q.putString("instance", e.lootInstanceId == null ? "" : e.lootInstanceId);
        q.put("attributes", new CompoundTag());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.put("LanromexQuality", q));
    }

    static void recordCreatedReward(Object equipment, ItemStack stack) { CREATED.put(((LootEntry) equipment).lootInstanceId, stack.copy()); }

    static void playEngramSound(ServerPlayer player, String tier) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1f, 1f);
    }
}
