package br.com.lanromex.ui;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

// Textos dos kits lidos de config/rizomaui/kits.json, recarregados quando o
// arquivo muda.
final class KitTexts {
    // arte = chave da ilustração ("" se ausente)
    // cor = RGB em hex, -1 quando ausente ou inválida
    record Text(String nome, String funcao, String descricao,
                int ordem, String arte, int cor) {}

    /**
     * Kit keys and hidden ids are stored lowercased, so lookups are case-insensitive.
     */
    private static final Map<String, Text> TEXTS = new HashMap<>();
    private static final List<String> HIDDEN = new ArrayList<>();
    /**
     * -1 forces the first read.
     */
    private static long lastModified = -1;

    private KitTexts() {}

    /**
     * Synchronized because reload clears and refills the shared maps. Returns null for an unknown
     * id.
     */
    static synchronized Text get(MinecraftServer server, String id) {
        reload(server);
        return TEXTS.get(id.toLowerCase());
    }

    static synchronized boolean hidden(MinecraftServer server, String id) {
        reload(server);
        return HIDDEN.contains(id.toLowerCase());
    }

    private static void reload(MinecraftServer server) {
        Path path = server.getServerDirectory().resolve("config")
                .resolve("rizomaui").resolve("kits.json");
        try {
            // A missing file keeps whatever was loaded before.
            if (!Files.exists(path)) return;
            long modified = Files.getLastModifiedTime(path).toMillis();
            if (modified == lastModified) return;
            // The stamp is recorded before parsing. If the JSON fails, the maps stay cleared until
            // the file's modification time changes again.
            lastModified = modified;
            TEXTS.clear();
            HIDDEN.clear();
            JsonObject root = MenuData.GSON.fromJson(
                    Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            if (root.has("ocultar")) {
                root.getAsJsonArray("ocultar").forEach(element -> HIDDEN.add(element.getAsString().toLowerCase()));
            }
            if (root.has("kits")) {
                for (var entry : root.getAsJsonObject("kits").entrySet()) {
                    JsonObject kit = entry.getValue().getAsJsonObject();
                    // ordem defaults to 99 when absent.
                    TEXTS.put(entry.getKey().toLowerCase(), new Text(
                            str(kit, "nome"), str(kit, "funcao"),
                            str(kit, "descricao"),
                            kit.has("ordem") ? kit.get("ordem").getAsInt() : 99,
                            str(kit, "arte"), color(str(kit, "cor"))));
                }
            }
        } catch (Exception exception) {
            System.err.println("[LanromexUI] Falha ao ler kits.json: " + exception);
        }
    }

    // hex "#RRGGBB" (ou RRGGBB) → int; inválido/vazio → -1
    private static int color(String text) {
        try {
            // 0xFFFFFFFF is -1. Example: "#FF8800" gives 0xFF8800. Eight hex digits overflow int
            // and also give -1.
            return text.isEmpty() ? 0xFFFFFFFF : Integer.parseInt(text.replace("#", ""), 16);
        } catch (NumberFormatException exception) {
            return 0xFFFFFFFF;
        }
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }
}
