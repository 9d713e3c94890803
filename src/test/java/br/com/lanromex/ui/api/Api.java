package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Jogo;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;

/** Test side of the account server: api.json on a free loopback port, calls as the launcher makes them, waiting. */
public final class Api {
    /**
     * The same secret goes into api.json and into the /s/ calls tests make as a server.
     */
    public static final String SEGREDO = "segredo-de-teste";
    public static int porta;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /** Writes config/rizomaui/api.json: this server is the authority on a free port; {@code extra} adds fields. */
    public static void config(Path pasta, String extra) throws IOException {
        // The port is chosen before writing, so url() and the config agree.
        porta = Jogo.portaLivre();
        // extra is pasted right after the segredo field, so it must start with a comma, as in
        // ",\"devs\":[\"X\"]".
        Jogo.escrever(pasta, "config/rizomaui/api.json", "{\"autoridade\":true,\"porta\":" + porta + ",\"urlAutoridade\":\"" + url()
            + "\",\"segredo\":\"" + SEGREDO + "\"" + extra + "}");
    }

    public static String url() { return "http://127.0.0.1:" + porta; }

    /** GET on the account server; null unless it answers 200 with a JSON object. */
    public static JsonObject get(String caminho) {
        try {
            // Any failure becomes null, including refused connections while the server is stopped
            // and bodies that are not a JSON object.
            HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(url() + caminho)).GET().build(), HttpResponse.BodyHandlers.ofString());
            return r.statusCode() == 200 ? JsonParser.parseString(r.body()).getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Form POST through the mod's own transport (AdminCommands.post); pairs of key, value. */
    public static JsonObject post(String caminho, String... kv) {
        Map<String, String> form = new LinkedHashMap<>();
        // kv needs an even length; an odd one throws ArrayIndexOutOfBoundsException. The form
        // keeps argument order, and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return AdminCommands.post(url() + caminho, form);
    }

    /** Registers an account and returns its session token. */
    public static String conta(String nome) {
        // The password is always "senha-" plus the name. Login tests rely on that, for example
        // "senha-BIA".
        JsonObject r = post("/registrar", "nome", nome, "senha", "senha-" + nome, "lembrar", "1", "cliente", "c-" + nome);
        if (r == null || !r.has("token")) fail("registrar " + nome + ": " + r);
        return r.get("token").getAsString();
    }

    /** Ticks the game (and lets threads run) until the condition holds, for at most 10 s. */
    public static void ate(String oque, BooleanSupplier c) {
        // The limit is wall-clock time, not ticks.
        long fim = System.currentTimeMillis() + 10_000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) fail("esperando: " + oque + " (tick " + Jogo.host().server.getTickCount() + ")");
            // One tick per round, plus a 5 ms sleep, so HTTP and other background threads get to
            // answer.
            Jogo.host().tick(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The player's disconnect screen text (without colour codes), or null while connected. */
    public static String saida(ServerPlayer p) {
        // "disconnect: " is 12 characters. Only the first disconnect message counts.
        return p.messages.stream().filter(m -> m.startsWith("disconnect: ")).map(m -> m.substring(12).replaceAll("§.", "")).findFirst().orElse(null);
    }

    public static boolean recebeu(ServerPlayer p, String texto) {
        // Substring match over every message the player ever received, after colour codes are
        // removed.
        return p.messages.stream().anyMatch(m -> m.replaceAll("§.", "").contains(texto));
    }

    private Api() {}
}
