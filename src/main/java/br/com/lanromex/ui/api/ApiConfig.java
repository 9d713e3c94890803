package br.com.lanromex.ui.api;

import br.com.lanromex.ui.MenuData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** {@code config/rizomaui/api.json} no servidor: papel autoridade/cliente e
 *  segredo compartilhado entre os dois. */
public final class ApiConfig {
    /** true = este servidor roda a autoridade. */
    public boolean autoridade = false;
    /** porta do servidor HTTP da autoridade. */
    public int porta = 25587;
    /** onde este servidor alcança a autoridade. */
    public String urlAutoridade = "http://127.0.0.1:25587";
    /** segredo da API — gerado automaticamente quando vazio; enviado em
     *  cada chamada à autoridade. */
    public String segredo = "";
    /** identificador deste servidor. */
    public String servidor = "dayz";

    // ─── gate do launcher ───
    /** true = ninguém entra no servidor sem ter ingressado pelo launcher. */
    public boolean exigirLauncher = false;
    /** segundos de espera pelo ingresso até expulsar do servidor. */
    public int segundosParaIngresso = 15;
    /** nicks liberados sem ingresso. */
    public List<String> liberados = new ArrayList<>();
    /** nicks dev, também liberados sem ingresso. */
    public List<String> devs = new ArrayList<>();

    /**
     * Cached for the life of the process, so edits to api.json apply only after a restart.
     */
    private static ApiConfig instance;

    /**
     * Synchronized so that first calls from the server thread and worker threads build a single
     * instance.
     */
    public static synchronized ApiConfig get(MinecraftServer server) {
        if (instance != null) return instance;
        Path file = server.getServerDirectory().resolve("config").resolve("rizomaui").resolve("api.json");
        ApiConfig cfg = new ApiConfig();
        try {
            if (Files.exists(file)) {
                ApiConfig read = MenuData.GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ApiConfig.class);
                // An empty file parses to null, which keeps the defaults.
                if (read != null) cfg = read;
            }
            // 24 random bytes give 32 URL-safe Base64 characters without padding.
            if (cfg.segredo == null || cfg.segredo.isBlank()) {
                byte[] b = new byte[24];
                new SecureRandom().nextBytes(b);
                cfg.segredo = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            }
            // The file is rewritten on first load so a generated secret and newly added fields are
            // saved. Writing to a temporary file and then moving it atomically avoids leaving a
            // half-written api.json.
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling("api.json.tmp");
            Files.writeString(tmp, MenuData.GSON.toJson(cfg), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            // Even on failure the config is cached below. A generated secret then exists only in
            // memory.
            System.err.println("[LanromexUI] Falha ao ler api.json: " + e);
        }
        instance = cfg;
        return cfg;
    }
}
