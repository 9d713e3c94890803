/*
 * Keeps the logged-in account's profile in static fields that the rest of the client reads
 * directly. refresh asks the account backend for /perfil at most once every 20 seconds unless
 * forced. apply then replaces every field from the response, clears and refills each collection,
 * and only at the end sets loaded and copies patente into LauncherConfig. action sends an
 * authenticated POST and, when it answers, forces a refresh so the profile reflects the change
 * before the caller's callback runs.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** Perfil da conta do jogador (rede), puxado e enviado ao backend de contas. */
final class PlayerData {
    /** Dados do perfil — preenchidos a cada refresh. */
    static long xp, xpAtual, xpProxima = 100;
    static int patente = 1;
    static final Map<String, Long> stats = new HashMap<>();
    static final Set<String> itens = new HashSet<>();
    static String classe = "fuzileiro", primaria = "", armadura = "", faca = "", secundaria = "";
    static JsonObject maisUsados = new JsonObject();
    /** Lidos de `equipado.armas`; chaves `skin_<arma>` vão para skins. */
    static final Map<String, String> skins = new HashMap<>();      // arma base → skin equipada
    static final Map<String, String> armasClasse = new HashMap<>(); // slot → arma da classe
    static final Map<String, Integer> estoque = new HashMap<>();    // consumível → quantidade na conta
    static boolean loaded;
    private static long lastFetch;

    private PlayerData() {}

    /**
     * Keys missing from the last response read as 0 rather than null.
     */
    static long stat(String k) { return stats.getOrDefault(k, 0L); }

    /**
     * Fraction of the way from the current rank's XP floor to the next one, e.g. xp 150, xpAtual
     * 100, xpProxima 200 gives 0.5; when xpProxima is not above xpAtual it returns 1 instead of
     * dividing by zero or a negative span.
     */
    static float progress() {
        return xpProxima <= xpAtual ? 1f : (float) (xp - xpAtual) / (float) (xpProxima - xpAtual);
    }

    /** Busca o perfil (throttled, 20s) e aplica a resposta. */
    static void refresh(boolean force) {
        long now = System.currentTimeMillis();
        // Returns silently when not logged in; without force, a call within 20000 ms of the last
        // request is dropped.
        if (!AccountApi.loggedIn() || (!force && now - lastFetch < 20_000)) return;
        // Stamped before the request goes out, so a request that fails still counts toward the 20
        // s window.
        lastFetch = now;
        AccountApi.get("/perfil?token=" + enc(AccountApi.token), PlayerData::apply);
    }

    /** Cosméticos comprados na loja (conta). */
    static final Set<String> decorCompradas = new HashSet<>();
    /** Missões (lista crua do servidor). */
    static final List<JsonObject> missoes = new ArrayList<>();

    private static void apply(JsonObject o) {
        // A null response or one without "xp" is ignored and all previous values stay; once "xp"
        // is present, patente, xpAtual and xpProxima are read without checks.
        if (o == null || !o.has("xp")) return;
        xp = o.get("xp").getAsLong();
        patente = o.get("patente").getAsInt();
        xpAtual = o.get("xpAtual").getAsLong();
        xpProxima = o.get("xpProxima").getAsLong();
        // Each collection is cleared before refilling so entries absent from the new response
        // don't linger.
        stats.clear();
        if (o.has("stats"))
            o.getAsJsonObject("stats").entrySet().forEach(e -> stats.put(e.getKey(), e.getValue().getAsLong()));
        itens.clear();
        if (o.has("itens"))
            o.getAsJsonArray("itens").forEach(e -> itens.add(e.getAsString()));
        // A missing "equipado" becomes an empty object, so classe falls back to "fuzileiro" and
        // the slots to "".
        JsonObject eq = o.has("equipado") ? o.getAsJsonObject("equipado") : new JsonObject();
        classe = eq.has("classe") && !eq.get("classe").isJsonNull() ? eq.get("classe").getAsString() : "fuzileiro";
        primaria = eq.has("primaria") && !eq.get("primaria").isJsonNull() ? eq.get("primaria").getAsString() : "";
        faca = eq.has("faca") && !eq.get("faca").isJsonNull() ? eq.get("faca").getAsString() : "";
        secundaria = eq.has("secundaria") && !eq.get("secundaria").isJsonNull() ? eq.get("secundaria").getAsString() : "";
        armadura = eq.has("armadura") && !eq.get("armadura").isJsonNull() ? eq.get("armadura").getAsString() : "";
        maisUsados = o.has("maisUsados") && o.get("maisUsados").isJsonObject() ? o.getAsJsonObject("maisUsados") : new JsonObject();
        skins.clear();
        armasClasse.clear();
        if (eq.has("armas") && eq.get("armas").isJsonObject()) {
            eq.getAsJsonObject("armas").entrySet().forEach(e -> {
                if (!e.getValue().isJsonPrimitive()) return;
                // The five-character "skin_" prefix is stripped: "skin_ak" stores the skin under
                // "ak", while any other primitive key is a class slot; non-primitive values are
                // skipped.
                if (e.getKey().startsWith("skin_")) skins.put(e.getKey().substring(5), e.getValue().getAsString());
                else armasClasse.put(e.getKey(), e.getValue().getAsString());
            });
        }
        estoque.clear();
        if (o.has("estoque") && o.get("estoque").isJsonObject())
            o.getAsJsonObject("estoque").entrySet().forEach(e -> estoque.put(e.getKey(), e.getValue().getAsInt()));

        JsonObject decor = o.has("decor") && o.get("decor").isJsonObject() ? o.getAsJsonObject("decor") : new JsonObject();
        // Unlike the equipment slots, absent or null decor fields become null, not "".
        banner = decor.has("banner") && !decor.get("banner").isJsonNull() ? decor.get("banner").getAsString() : null;
        insignia = decor.has("insignia") && !decor.get("insignia").isJsonNull() ? decor.get("insignia").getAsString() : null;
        cor = decor.has("cor") && !decor.get("cor").isJsonNull() ? decor.get("cor").getAsString() : null;
        missoes.clear();
        if (o.has("missoes") && o.get("missoes").isJsonArray())
            o.getAsJsonArray("missoes").forEach(e -> missoes.add(e.getAsJsonObject()));
        decorCompradas.clear();
        if (decor.has("compradas") && decor.get("compradas").isJsonArray())
            decor.getAsJsonArray("compradas").forEach(e -> decorCompradas.add(e.getAsString()));

        LauncherConfig.get().nivel = patente; // cache do nível
        loaded = true;
    }

    /** POST autenticado ao backend de contas; na resposta, atualiza o perfil e chama o callback. */
    static void action(String path, String params, Consumer<JsonObject> cb) {
        // params is appended after an "&" as is, so callers must pass it already form-encoded.
        String body = "token=" + enc(AccountApi.token) + "&" + params;
        // force=true bypasses the 20 s throttle so the post-action profile is always requested.
        AccountApi.post(path, body, resp -> { refresh(true); cb.accept(resp); });
    }

    /**
     * Form encoding in UTF-8, which turns spaces into "+".
     */
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** Cosméticos visuais. */
    static String banner, insignia, cor;
}
