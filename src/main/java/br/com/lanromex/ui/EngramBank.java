/*
 * Keeps a per-player count of engrams by tier in a JSON file under the server directory. The file
 * is loaded lazily on first access and rewritten after each accepted change. Every 40 server
 * ticks, onTick sweeps overworld players who are not spectators. absorb pulls each tier's matching
 * stacks out of the inventory, credits them through add, and puts them back when add fails. get
 * and add lock on the class and share the one in-memory map, and add restores the old count when
 * save reports failure.
 */
package br.com.lanromex.ui;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Banco de engramas por jogador, guardado no servidor em
 * config/rizomaui/engrams.json como contagem por tier. Os engramas do
 * inventário de quem está no overworld são absorvidos periodicamente e
 * somados à conta do jogador.
 */
public final class EngramBank {

    /**
     * Player UUID string, then tier id, then count; null until the first call to data().
     */
    private static Map<String, Map<String, Integer>> data;
    /**
     * Set only inside data(), so save() relies on data() having run first, as add does.
     */
    private static Path file;
    /**
     * Once a read fails, save() returns false for the rest of the run, so the existing file is
     * never overwritten and every add is undone.
     */
    private static boolean loadFailed = false;
    /**
     * Counts every tick and is read modulo 40.
     */
    private static int tick = 0;

    private EngramBank() {}

    /**
     * A missing file gives an empty map, and a file that parses to null (such as an empty one)
     * also leaves the map empty.
     */
    private static synchronized Map<String, Map<String, Integer>> data(MinecraftServer server) {
        if (data == null) {
            file = server.getServerDirectory().resolve("config").resolve("rizomaui").resolve("engrams.json");
            data = new HashMap<>();
            try {
                if (Files.exists(file)) {
                    Map<String, Map<String, Integer>> loaded = MenuData.GSON.fromJson(
                            Files.readString(file, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, Map<String, Integer>>>() {}.getType());
                    if (loaded != null) data.putAll(loaded);
                }
            } catch (Exception e) {
                System.err.println("[LanromexUI] Falha ao ler engrams.json: " + e);
                loadFailed = true;
            }
        }
        return data;
    }

    /**
     * Writes a sibling temp file and then moves it over the target, so the old file stays whole if
     * the write fails. A file system without atomic moves throws an IOException here, which makes
     * the method return false.
     */
    private static boolean save() {
        if (loadFailed) return false;
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling("engrams.json.tmp");
            Files.writeString(tmp, MenuData.GSON.toJson(data), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            System.err.println("[LanromexUI] Falha ao salvar engrams.json: " + e);
            return false;
        }
    }

    /**
     * Unknown players or tiers read as 0 and create no entry.
     */
    public static synchronized int get(ServerPlayer player, String tierId) {
        return data(player.server).getOrDefault(player.getStringUUID(), Map.of())
                .getOrDefault(tierId, 0);
    }

    /** true se salvou; false se o saldo ficaria negativo ou, em falha de I/O, desfaz a mudança. */
    public static synchronized boolean add(ServerPlayer player, String tierId, int qty) {
        // The inner map is created even when the change is later rejected.
        Map<String, Integer> mine = data(player.server)
                .computeIfAbsent(player.getStringUUID(), k -> new HashMap<>());
        int before = mine.getOrDefault(tierId, 0);
        // Example: a balance of 3 with qty -5 gives -2, so the call returns false and nothing
        // changes.
        if (before + qty < 0) return false;
        mine.put(tierId, before + qty);
        if (save()) return true;
        // A failed save puts the previous count back, keeping memory in line with the file.
        mine.put(tierId, before);
        return false;
    }

    /** Chamado a cada tick de servidor: só de 2 em 2 segundos, no overworld. */
    public static void onTick(ServerTickEvent.Post e) {
        tick++;
        // 40 ticks is two seconds at the normal 20 ticks per second.
        if (tick % 40 != 0) return;
        for (ServerPlayer player : e.getServer().getPlayerList().getPlayers()) {
            if (player.level().dimension() != Level.OVERWORLD) continue;
            if (player.isSpectator()) continue;
            absorb(player);
        }
    }

    /**
     * Each tier saves once; for example, two tier-2 stacks of 3 and 5 become a single add of 8.
     */
    private static void absorb(ServerPlayer player) {
        Inventory inv = player.getInventory();
        int total = 0;
        for (int tier = 0; tier < TyraMenu.TIERS.size(); tier++) {
            TyraMenu.Tier t = TyraMenu.TIERS.get(tier);
            int count = 0;
            // Copies keyed by slot, so a failed add can put every stack back where it was.
            Map<Integer, ItemStack> taken = new HashMap<>();
            for (int slot = 0; slot < inv.getContainerSize(); slot++) {
                ItemStack s = inv.getItem(slot);
                // raridade returns the index into TyraMenu.TIERS, or -1 for non-engrams, which
                // never match.
                if (!s.isEmpty() && EngramaTeste.raridade(s) == tier) {
                    count += s.getCount();
                    taken.put(slot, s.copy());
                    inv.setItem(slot, ItemStack.EMPTY);
                }
            }
            // Tiers with nothing found cause no save.
            if (count == 0) continue;
            if (add(player, t.id(), count)) {
                total += count;
            } else {
                taken.forEach(inv::setItem); // não salvou: devolve os itens
            }
        }
        // Only credited tiers count, so items returned after a failed save are left out of the
        // message.
        if (total > 0) {
            player.sendSystemMessage(Component.literal("§e✦ §f" + total
                    + (total == 1 ? " engrama guardado" : " engramas guardados")
                    + " na sua conta. §7Fale com a Tyra para decodificar."));
        }
    }
}
