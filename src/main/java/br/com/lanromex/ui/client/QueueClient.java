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
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Cliente da fila de acesso. Aponta p/ a API configurada no LauncherConfig.
 * Assincrono p/ nao travar o menu.
 */
final class QueueClient {

    /**
     * Shared by all requests, with a 3 s connect limit; each request also has its own 4 s total
     * limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3)).build();

    private QueueClient() {}

    static String base() { return LauncherConfig.get().urlApi; }

    /** GET <base><path> com o token anexado e devolve o JSON no main thread.
     *  null se a requisicao falhar ou a resposta nao for 200. */
    static void get(String path, Consumer<JsonObject> onResult) {
        // Uses "&" when the path already has a query, otherwise "?". The token is URL-encoded so
        // its characters cannot break the query string.
        String url = base() + path + (path.contains("?") ? "&" : "?")
                + "token=" + URLEncoder.encode(AccountApi.token, StandardCharsets.UTF_8);
        HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(4)).GET().build(),
                        HttpResponse.BodyHandlers.ofString())
                .whenComplete((resp, err) -> {
                    JsonObject out = null;
                    try {
                        if (err == null && resp.statusCode() == 200)
                            out = JsonParser.parseString(resp.body()).getAsJsonObject();
                    } catch (Exception ignored) {}
                    final JsonObject fOut = out;
                    // Always called exactly once, on the client main thread, with null on a
                    // network error, a non-200 status or a body that is not a JSON object.
                    Minecraft.getInstance().execute(() -> onResult.accept(fOut));
                });
    }
}
