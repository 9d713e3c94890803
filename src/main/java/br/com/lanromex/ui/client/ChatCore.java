package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

/**
 * Núcleo do chat próprio: canais (geral, dayz, minigames, discord, privado),
 * polling incremental contra {@code /chat}, envio e silenciados. Só consulta
 * com conta logada na {@link AccountApi}.
 */
final class ChatCore {
    /** {chave, rótulo, tag}. */
    static final String[][] CANAIS = {
            {"geral", "GERAL", "#"},
            {"dayz", "DAYZ", "#"},
            {"minigames", "MINIGAMES", "#"},
            {"discord", "DISCORD", "#"},
            {"privado", "PRIVADO", "#"}};
    /**
     * Parallel to CANAIS by index.
     */
    static final int[] CORES = {0xFFE8EDF2, 0xFF7FE0A8, 0xFFFF7A45, 0xFF7289DA, 0xFFB97BFF};
    static final int OURO = 0xFFFFC629;

    /** Espelho das mensagens recentes (até 300). */
    static final List<JsonObject> MSGS = new ArrayList<>();
    /** {nome, onde}, preenchido a cada poll. */
    static final List<String[]> ONLINE = new ArrayList<>();

    /** Aba → id da última mensagem vista. */
    static final Map<String, Long> VISTO = new HashMap<>();
    static long novaEm;
    private static long last;
    private static long pollAt;
    private static boolean polling;
    private static boolean carregado;

    private ChatCore() {
    }

    static String eu() {
        return Minecraft.getInstance().getUser().getName();
    }

    /**
     * Unknown keys fall back to index 0, so cor() returns the "geral" color for them.
     */
    static int indice(String chave) {
        for (int i = 0; i < CANAIS.length; i++)
            if (CANAIS[i][0].equals(chave)) return i;
        return 0;
    }

    static int cor(String chave) {
        return CORES[indice(chave)];
    }

    /**
     * An absent field or a JSON null both give "".
     */
    static String nome(JsonObject m) {
        return m.has("nome") && !m.get("nome").isJsonNull() ? m.get("nome").getAsString() : "";
    }

    /** Nick do destinatário de um privado (vazio nas demais abas). */
    static String para(JsonObject m) {
        return m.has("para") && !m.get("para").isJsonNull() ? m.get("para").getAsString() : "";
    }

    static String canal(JsonObject m) {
        return m.has("canal") ? m.get("canal").getAsString() : "geral";
    }

    static boolean sistema(JsonObject m) {
        return m.has("sistema") && m.get("sistema").getAsBoolean();
    }

    /** Texto para exibir; em avisos de sistema tira a estrela do começo. */
    static String texto(JsonObject m) {
        // The leading-star strip is applied only to system notices.
        String t = m.get("texto").getAsString();
        return sistema(m) ? t.replaceFirst("^[★✦]\\s*", "") : t;
    }

    /** Menção ao jogador atual (@nick) em mensagem de outra pessoa. */
    static boolean mencao(JsonObject m) {
        // A case-insensitive substring test on the raw text. The sender's own messages never
        // count.
        return !sistema(m) && !nome(m).equalsIgnoreCase(eu())
                && m.get("texto").getAsString().toLowerCase(Locale.ROOT)
                .contains("@" + eu().toLowerCase(Locale.ROOT));
    }

    static boolean paraMim(JsonObject m) {
        return "privado".equals(canal(m)) && para(m).equalsIgnoreCase(eu());
    }

    /** A mensagem cabe na aba aberta? Avisos de sistema entram em qualquer aba
     *  menos no privado. */
    static boolean naAba(JsonObject m, String aba) {
        // Outside system notices, the tab key must equal the message channel exactly.
        return sistema(m) ? !"privado".equals(aba) : aba.equals(canal(m));
    }

    /** Não lidas de uma aba: só mensagens de outras pessoas, após a última vista. */
    static int naoLidas(String chave) {
        // A tab never seeded or marked read reports 0 unread, because nothing exceeds
        // Long.MAX_VALUE.
        long lida = ChatCore.VISTO.getOrDefault(chave, Long.MAX_VALUE);
        int n = 0;
        for (JsonObject o : ChatCore.MSGS)
            if (!sistema(o) && chave.equals(canal(o)) && o.get("id").getAsLong() > lida
                    && !nome(o).equalsIgnoreCase(eu())) n++;
        return n;
    }

    /** Marca a aba como lida até a última mensagem conhecida. */
    static void lido(String chave) {
        // last includes ids of muted messages, since it advances before the mute check.
        VISTO.put(chave, last);
    }

    /** Hora de uma mensagem no fuso local. */
    static String hora(JsonObject m) {
        if (!m.has("quando")) return "";
        ZonedDateTime z = Instant.ofEpochMilli(m.get("quando").getAsLong())
                .atZone(ZoneId.systemDefault());
        return String.format("%02d:%02d", z.getHour(), z.getMinute());
    }

    /** Força a próxima passada de polling a correr já, sem esperar o intervalo. */
    static void agora() {
        pollAt = 0;
    }

    /** Passada de polling (chamada do tick do cliente). */
    static void poll(long agora, long intervaloMs) {
        // Only one request in flight, at most one per interval, and only with a logged-in account.
        if (polling || agora - pollAt < intervaloMs || !AccountApi.loggedIn()) return;
        pollAt = agora;
        polling = true;
        AccountApi.get("/chat?canal=todos&desde=" + last + "&token="
                + PlayerData.enc(AccountApi.token), json -> {
            polling = false;
            // A failed reply leaves carregado false, so the next good reply still counts as the
            // first.
            if (json == null || !json.has("mensagens")) return;
            boolean primeira = !carregado;
            carregado = true;
            for (var e : json.getAsJsonArray("mensagens")) {
                JsonObject m = e.getAsJsonObject();
                long id = m.get("id").getAsLong();
                // Ids must ascend. Repeated or overlapping replies are dropped by this check.
                if (id <= last) continue;
                // Advanced before the mute check, so muted ids are not requested again.
                last = id;
                // mudo: a mensagem nem entra no feed.
                if (silenciado(nome(m))) continue;
                MSGS.add(m);
                if (!nome(m).isEmpty()) Decor.of(nome(m));
                // The first load fills the feed silently, with no sounds and no listeners.
                // Afterwards the oldest entries are trimmed to keep at most 300.
                if (!primeira) nova(m);
            }
            while (MSGS.size() > 300) MSGS.remove(0);
            if (primeira) {
                // começa na cauda, sem avisar do backlog.
                last = Math.max(last, json.get("ultimo").getAsLong());
                for (String[] c : CANAIS) VISTO.putIfAbsent(c[0], last);
            }
            // The online list is replaced only when the reply carries it. Otherwise the previous
            // list stays.
            if (json.has("online")) {
                ONLINE.clear();
                for (var e : json.getAsJsonArray("online")) {
                    JsonObject o = e.getAsJsonObject();
                    ONLINE.add(new String[]{o.get("nome").getAsString(), o.get("onde").getAsString()});
                    Decor.of(o.get("nome").getAsString());
                }
            }
        });
    }

    private static void nova(JsonObject m) {
        novaEm = Util.getMillis();
        // A mention takes precedence, so a mentioning private message plays only the ping.
        if (mencao(m))
            LauncherBase.play(SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 0.8f);
        else if (paraMim(m))
            LauncherBase.play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.4f, 0.5f);
        for (Consumer<JsonObject> h : OUVINTES) h.accept(m);
    }

    /** Ouvintes chamados para cada mensagem nova. */
    static final List<Consumer<JsonObject>> OUVINTES = new ArrayList<>();

    /** Envia para a API; a resposta de erro volta para {@code aoErro}. */
    static void enviar(String canal, String para, String texto, Consumer<String> aoErro) {
        texto = texto.trim();
        if (texto.isEmpty()) return;
        // Private messages need a destination. The error goes to aoErro without any request.
        if ("privado".equals(canal) && (para == null || para.isEmpty())) {
            aoErro.accept("Clique num nick e escolha \"Enviar mensagem\" para conversar no privado.");
            return;
        }
        AccountApi.post("/chat/enviar", "token=" + PlayerData.enc(AccountApi.token)
                + "&canal=" + canal + "&texto=" + PlayerData.enc(texto)
                + ("privado".equals(canal) ? "&para=" + PlayerData.enc(para) : ""), json -> {
            if (json == null) aoErro.accept("Chat fora do ar. Tente de novo.");
            else if (json.has("erro"))
                aoErro.accept("sessao".equals(json.get("erro").getAsString())
                        ? "Entre na sua conta para conversar."
                        : json.get("erro").getAsString());
            // Runs on success and on failure, forcing an immediate poll so a sent message shows up
            // quickly.
            agora();
        });
    }

    /**
     * Autocompleta o último {@code @} com um nick (online do /chat ou da aba
     * do jogo). Devolve o texto novo, ou o próprio texto se não der.
     */
    static String completar(String txt, Collection<String> online) {
        int at = txt.lastIndexOf('@');
        // Completes only while the text after the last "@" has no space. For example, "oi @jo"
        // with João online gives "oi @João ".
        if (at < 0 || txt.indexOf(' ', at) >= 0) return txt;
        String pref = txt.substring(at + 1).toLowerCase(Locale.ROOT);
        // Names from ONLINE come first, then the caller's list. Duplicates are dropped and the
        // first match wins.
        Set<String> nomes = new LinkedHashSet<>();
        for (String[] o : ONLINE) nomes.add(o[0]);
        nomes.addAll(online);
        for (String n : nomes)
            if (n.toLowerCase(Locale.ROOT).startsWith(pref) && !n.equalsIgnoreCase(eu()))
                return txt.substring(0, at + 1) + n + " ";
        return txt;
    }

    // ── silenciados (só no cliente, salvos na pasta config) ──
    private static Set<String> mudos;

    private static Path arquivo() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("rizomaui-silenciados.txt");
    }

    private static Set<String> mudos() {
        // Loaded once per run, with lines trimmed, lowercased and blanks skipped. A read error
        // leaves whatever was read so far.
        if (mudos == null) {
            mudos = new LinkedHashSet<>();
            try {
                if (Files.exists(arquivo()))
                    for (String l : Files.readAllLines(arquivo(), StandardCharsets.UTF_8))
                        if (!l.isBlank()) mudos.add(l.trim().toLowerCase(Locale.ROOT));
            } catch (Exception ignored) {
            }
        }
        return mudos;
    }

    static boolean silenciado(String n) {
        return n != null && !n.isEmpty() && mudos().contains(n.toLowerCase(Locale.ROOT));
    }

    /** Alterna o silêncio; devolve {@code true} se ficou mudo. */
    static boolean alternarSilencio(String nome) {
        String k = nome.toLowerCase(Locale.ROOT);
        // remove() returning false means the nick wasn't muted, so it becomes muted now.
        boolean agora = !mudos().remove(k);
        if (agora) {
            mudos().add(k);
            // Muting also purges the sender's messages already in the feed.
            MSGS.removeIf(o -> nome(o).equalsIgnoreCase(nome));
        }
        try {
            Files.createDirectories(arquivo().getParent());
            // Written to a temp file and then moved atomically, so the file is never half-written.
            // Write errors are ignored, and the in-memory state still applies.
            Path tmp = arquivo().resolveSibling(arquivo().getFileName() + ".tmp");
            Files.write(tmp, mudos(), StandardCharsets.UTF_8);
            Files.move(tmp, arquivo(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ignored) {
        }
        return agora;
    }
}
