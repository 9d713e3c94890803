// Stand-in for the account server (sign-in and web API) that the authority game server runs: a plain in-memory HTTP server.
package br.com.lanromex.ui.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class LanromexApi {
    private static HttpServer http;

    private LanromexApi() {}

    /** Serve a API em {@code porta} (loopback) quando este servidor é a autoridade. */
    public static synchronized void start(MinecraftServer server) {
        ApiConfig cfg = ApiConfig.get(server);
        if (!cfg.autoridade || http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), cfg.porta), 0);
            http.start();
        } catch (Exception e) {
            http = null;
            System.err.println("[LanromexUI] API não iniciou na porta " + cfg.porta + ": " + e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** null = aceito; "conectada[:onde]", "nome:Exato", "fora" ou outro motivo = recusado. */
    public static String validateRemote(ApiConfig cfg, String code, String nick) {
        JsonObject r = AdminCommands.post(cfg.urlAutoridade + "/s/ingresso",
            Map.of("segredo", cfg.segredo, "codigo", code, "nome", nick));
        if (r == null) return "fora";
        if (r.has("ok") && r.get("ok").getAsBoolean()) return null;
        return r.has("erro") ? r.get("erro").getAsString() : "expirada";
    }
}
