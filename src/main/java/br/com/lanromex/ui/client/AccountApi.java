package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/** Cliente da API de contas. Sem token = modo offline. */
final class AccountApi {

    private AccountApi() {}

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4)).build();
    /** Sessão ativa (vazia = modo offline). */
    static String token = "";
    static String name = "";
    /** Estado de manutenção (alimentado pelo /status). */
    static volatile boolean maintenance;
    static volatile String maintenanceReason = "";
    static volatile long maintenanceEnd, openingAt;
    private static long lastStatus;

    /** Atualiza o estado de manutenção, com cache de 15s. */
    static void refreshStatus() { refreshStatus(false); }

    /** forcar=true ignora o cache de 15s. */
    static void refreshStatus(boolean forcar) {
        long agora = System.currentTimeMillis();
        // lastStatus is set before the reply arrives, so a failed or slow request still blocks
        // further calls for 15s unless forcar is true.
        if (!forcar && agora - lastStatus < 15_000) return;
        lastStatus = agora;
        get("/status", j -> {
            // A null reply (network error, non-200 or unparseable body) or one without
            // "manutencao" keeps the previous maintenance state.
            if (j == null || !j.has("manutencao")) return;
            maintenance = j.get("manutencao").getAsBoolean();
            maintenanceReason = j.has("motivo") ? j.get("motivo").getAsString() : "";
            // Relógio do cliente pode divergir do servidor. Usamos o instante atual
            // vindo do proprio /status para alinhar o alvo, sem depender do PC.
            long offset = j.has("agora") ? System.currentTimeMillis() - j.get("agora").getAsLong() : 0L;
            long f = j.has("fim") ? j.get("fim").getAsLong() : 0L;
            long a = j.has("abertura") ? j.get("abertura").getAsLong() : 0L;
            // Example: server "agora"=1000 while the local clock reads 1300 gives offset 300, so
            // "fim"=5000 becomes 5300 locally. Zero or missing stays 0, meaning no deadline.
            maintenanceEnd = f > 0 ? f + offset : 0L;
            openingAt = a > 0 ? a + offset : 0L;
        });
    }

    static boolean loggedIn() { return !token.isEmpty(); }

    /** Identifica esta instância do jogo junto à API. */
    static final String CLIENTE = UUID.randomUUID().toString().replace("-", "");
    private static long lastBeat;

    static { Runtime.getRuntime().addShutdownHook(new Thread(() -> sair(true), "LanromexSair")); }

    /** Sai da conta do servidor e volta ao modo offline. */
    static void logout() {
        // Must run before token is cleared, because sair reads the current token.
        sair();
        token = "";
        name = "";
        LauncherConfig.get().token = "";
        LauncherConfig.save();
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static void post(String caminho, String body, Consumer<JsonObject> next) {
        send(HttpRequest.newBuilder(URI.create(LauncherConfig.get().urlApi + caminho))
                .timeout(Duration.ofSeconds(6))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), next);
    }

    static void get(String caminho, Consumer<JsonObject> next) {
        send(HttpRequest.newBuilder(URI.create(LauncherConfig.get().urlApi + caminho))
                .timeout(Duration.ofSeconds(6)).GET().build(), next);
    }

    static void login(String user, String senha, boolean registrar, boolean lembrar, Consumer<JsonObject> next) {
        post(registrar ? "/registrar" : "/login", "nome=" + enc(user) + "&senha=" + enc(senha)
                + "&lembrar=" + (lembrar ? "1" : "0") + "&cliente=" + CLIENTE, next);
    }

    static void me(Consumer<JsonObject> next) {
        get("/me?token=" + enc(token) + "&cliente=" + CLIENTE, next);
    }

    /** Encerra a sessão no servidor. */
    static void sair() { sair(false); }

    private static void sair(boolean sincrono) {
        String t = token;
        // The token is copied into t first, so a logout clearing token mid-call does not change
        // the request.
        if (t == null || t.isEmpty()) return;
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(LauncherConfig.get().urlApi
                    + "/sair?token=" + enc(t) + "&cliente=" + CLIENTE))
                    .timeout(Duration.ofSeconds(2)).GET().build();
            // The shutdown hook passes true so the request finishes before the JVM exits. An async
            // send might never go out.
            if (sincrono) HTTP.send(req, HttpResponse.BodyHandlers.discarding());
            else HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception ignored) {}
    }

    /** Batida periódica: confere se a conta não foi aberta em outro jogo. Throttle 15s. */
    static void heartbeat() {
        long now = System.currentTimeMillis();
        // lastBeat advances before the reply, so /me is asked at most once per 15s even when
        // replies fail.
        if (!loggedIn() || now - lastBeat < 15_000) return;
        lastBeat = now;
        me(j -> {
            if (j == null || !j.has("erro") || !"conectada".equals(j.get("erro").getAsString())) return;
            // Dentro de um mundo nada muda; fora dele, desloga e volta à tela de login com o aviso.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Inside a world a "conectada" error is ignored; the next beat outside the world acts
            // on it.
            if (mc.level != null) return;
            LauncherLoginScreen.aviso = j.has("mensagem") ? j.get("mensagem").getAsString()
                    : "Essa conta foi aberta em outro jogo.";
            token = "";
            name = "";
            OfflineAccount.logout();
            mc.setScreen(new LauncherLoginScreen());
        });
    }

    /** Pede o ingresso do servidor escolhido. */
    static void ticket(String servidor, Consumer<JsonObject> next) {
        get("/ingresso?token=" + enc(token) + "&servidor=" + enc(servidor) + "&cliente=" + CLIENTE, next);
    }

    private static void send(HttpRequest req, Consumer<JsonObject> next) {
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
            JsonObject json = null;
            try {
                // Any transport error, non-200 status or non-object body reaches next as null.
                if (err == null && resp.statusCode() == 200)
                    json = JsonParser.parseString(resp.body()).getAsJsonObject();
            } catch (Exception ignored) {}
            JsonObject finalJson = json;
            // The callback always runs on the client thread, so it may touch screens and static
            // state directly.
            Minecraft.getInstance().execute(() -> next.accept(finalJson));
        });
    }
}
