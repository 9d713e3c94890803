package br.com.lanromex.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * Acha as entidades dos NPCs do DarkNpcs pelo id. Os vinculos id -> UUID da entidade sao lidos
 * de config/darknpcs/npcs.json na pasta do mundo.
 */
public final class NpcLookup {
    private NpcLookup() {}

    // Cache curto: o arquivo so e relido depois de 30 s (ou se o cache estiver vazio).
    private static Map<String, UUID> cache = new HashMap<>();
    private static long loadedAt;

    /** Id de entidade de um NPC, so se ele estiver carregado e a ate 64 blocos do jogador; senao -1. */
    static int entityId(ServerPlayer sp, String id) {
        // Looks only in the player's current dimension; an NPC loaded in another dimension gives
        // -1.
        UUID uuid = uuids(sp.server).get(id);
        if (uuid == null) return -1;
        Entity e = ((ServerLevel) sp.level()).getEntity(uuid);
        // Squared distance against 64*64 = 4096 avoids a square root.
        if (e == null || e.distanceToSqr(sp) > 64 * 64) return -1;
        return e.getId();
    }

    /** NPCs vivos e carregados dentro do raio em volta do centro. */
    public static List<LivingEntity> perto(ServerLevel level, Vec3 centro, double raio) {
        List<LivingEntity> out = new ArrayList<>();
        for (UUID uuid : uuids(level.getServer()).values()) {
            // Strict comparison, so an NPC exactly at raio is left out. Unloaded or non-living
            // entities are skipped.
            if (level.getEntity(uuid) instanceof LivingEntity le && le.isAlive()
                    && le.position().distanceToSqr(centro) < raio * raio) {
                out.add(le);
            }
        }
        return out;
    }

    /** Entidade viva do NPC nesta dimensao, ou null. */
    public static LivingEntity porId(ServerLevel level, String id) {
        UUID uuid = uuids(level.getServer()).get(id);
        return uuid != null && level.getEntity(uuid) instanceof LivingEntity le && le.isAlive()
                ? le : null;
    }

    private static Map<String, UUID> uuids(MinecraftServer server) {
        long agora = System.currentTimeMillis();
        // An empty map never counts as cached, so a missing, empty or unreadable file is read
        // again on every call until it yields an entry.
        if (agora - loadedAt < 30_000 && !cache.isEmpty()) return cache;
        loadedAt = agora;
        Map<String, UUID> map = new HashMap<>();
        try {
            Path p = server.getWorldPath(LevelResource.ROOT)
                    .resolve("config/darknpcs/npcs.json");
            if (Files.exists(p)) {
                for (JsonElement el : JsonParser.parseString(Files.readString(p,
                        StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    // Entries without both keys are skipped. A repeated id keeps the last UUID
                    // read.
                    if (!o.has("id") || !o.has("entityUuid")) continue;
                    map.put(o.get("id").getAsString(),
                            UUID.fromString(o.get("entityUuid").getAsString()));
                }
            }
        } catch (Exception ignored) {
            // arquivo ilegivel: fica com o que foi lido ate o erro
        }
        // A partial map from a failed read is still stored and served for 30 s if it has entries.
        cache = map;
        return map;
    }
}
