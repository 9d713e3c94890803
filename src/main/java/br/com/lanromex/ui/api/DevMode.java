package br.com.lanromex.ui.api;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/** Nicks em modo dev (campo "dev" do /s/estado da autoridade), em minúsculas:
 *  passam pela manutenção e pela whitelist. */
public final class DevMode {

    private static volatile Set<String> devs = Set.of();
    private static volatile long buscadoEm;

    private DevMode() {}

    /** Busca a lista na autoridade em segundo plano (no máximo a cada 10 s). */
    public static void refresh(MinecraftServer server) {
        ApiConfig cfg = ApiConfig.get(server);
        long agora = System.currentTimeMillis();
        if (cfg.urlAutoridade == null || cfg.urlAutoridade.isBlank() || agora - buscadoEm < 10_000) return;
        buscadoEm = agora;
        Thread t = new Thread(() -> {
            JsonObject r = AdminCommands.post(cfg.urlAutoridade + "/s/estado", Map.of("segredo", cfg.segredo));
            if (r == null || !r.has("dev") || !r.get("dev").isJsonArray()) return; // sem resposta: mantém
            HashSet<String> dev = new HashSet<>();
            r.getAsJsonArray("dev").forEach(n -> dev.add(n.getAsString().toLowerCase()));
            set(dev);
        }, "LanromexDevMode");
        t.setDaemon(true);
        t.start();
    }

    public static void set(HashSet<String> nicks) { devs = Set.copyOf(nicks); }

    public static boolean is(String nick) { return nick != null && devs.contains(nick.toLowerCase()); }
}
