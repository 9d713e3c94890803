/*
 * Gives chat lines a per-speaker name color and a profile hover. marcar swaps every span colored
 * MARCA for a code 0x01xxxx, whose low 16 bits index the NOMES table, and cor turns such a code
 * back into the name and asks Decor for that name's color at the current time. chat finds the
 * sender among online players, marks the message, then wraps every span in a hover built from the
 * PERFIS map, which perfis fills from JSON. NOMES and IDX are only touched under the TagRgb class
 * lock.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/** Hovers de perfil no chat + remapeamento de cor especial de nomes a cada frame. */
public final class TagRgb {

    /** Cor-marca: trechos pintados com ela recebem a cor especial do nome de quem fala. */
    public static final int MARCA = 0xFFAA01;
    /**
     * Fallback color, one step from MARCA in the blue channel; cor shows any leftover MARCA span
     * in this color.
     */
    private static final int PADRAO = 0xFFAA00;

    /**
     * Names indexed by position; entries are only appended, so an index handed out stays valid.
     */
    private static final List<String> NOMES = new ArrayList<>();
    /**
     * Lowercased name to its NOMES index, so differently cased spellings share one code and keep
     * the first spelling seen.
     */
    private static final Map<String, Integer> IDX = new HashMap<>();

    private TagRgb() {
    }

    /** Código de cor 0x01xxxx com o índice do nome; MARCA quando a tabela está cheia. */
    private static synchronized int codigo(String nome) {
        String chave = nome.toLowerCase(Locale.ROOT);
        Integer idx = IDX.get(chave);
        if (idx == null) {
            // Indices must fit the low 16 bits, so at most 0xFFFF names are stored (0 to 0xFFFE);
            // past that the span stays MARCA and renders as PADRAO.
            if (NOMES.size() >= 0xFFFF) {
                return MARCA;
            }
            idx = NOMES.size();
            NOMES.add(nome);
            IDX.put(chave, idx);
        }
        // Example: the third distinct name gets idx 2 and code 0x010002; the red byte 0x01 is what
        // cor looks for.
        return 0x10000 | idx;
    }

    /** Reconstrói a cor especial a partir de um código de nome, no instante atual;
     *  cores comuns passam intactas. */
    public static TextColor cor(TextColor tc) {
        if (tc == null) {
            return null;
        }
        int v = tc.getValue();
        if (v == MARCA) {
            return TextColor.fromRgb(PADRAO);
        }
        // Only colors whose red byte is exactly 0x01 are read as name codes, e.g. 0x010002 passes
        // while 0x020002 is returned untouched.
        if ((v & 0xFF0000) != 0x10000) {
            return tc;
        }
        int idx = v & 0xFFFF;
        String nome;
        synchronized (TagRgb.class) {
            // A code beyond the table size is left as is rather than failing.
            if (idx >= NOMES.size()) {
                return tc;
            }
            nome = NOMES.get(idx);
        }
        // The color is recomputed from the current clock on each call, then masked to 24 bits for
        // fromRgb.
        int rgb = Decor.corNome(Decor.of(nome), System.currentTimeMillis(), PADRAO) & 0xFFFFFF;
        return TextColor.fromRgb(rgb);
    }

    private static boolean tem(Component s) {
        // The visitor returns a value on the first MARCA span, which ends the walk early.
        return s.visit((est, t) -> {
            TextColor tc = est.getColor();
            return tc != null && tc.getValue() == MARCA ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, Style.EMPTY).isPresent();
    }

    /** Troca a marca pelo código de cor do nome de quem fala. */
    public static Component marcar(Component s, String nome) {
        if (s == null || nome == null || nome.isEmpty() || !tem(s)) {
            return s;
        }
        final int cod = codigo(nome);
        MutableComponent resultado = Component.empty();
        // The message is flattened into literal pieces that keep their style, except MARCA spans,
        // which take the name code.
        s.visit((est, t) -> {
            TextColor tc = est.getColor();
            Style novo = tc != null && tc.getValue() == MARCA ? est.withColor(cod) : est;
            resultado.append(Component.literal(t).withStyle(novo));
            return Optional.empty();
        }, Style.EMPTY);
        return resultado;
    }

    /** Se o remetente da mensagem for identificado, aplica a cor do nome e
     *  anexa o hover de perfil. */
    static Component chat(Component msg) {
        if (msg == null) {
            return msg;
        }
        ClientPacketListener conexao = Minecraft.getInstance().getConnection();
        // Without a connection there are no online players to match, so the message passes
        // unchanged.
        String nome = conexao == null
                ? null
                : Decor.remetente(msg.getString(), conexao.getOnlinePlayers());
        if (nome == null) {
            return msg;
        }
        Component base = tem(msg) ? marcar(msg, nome) : msg;
        return hover(base, nome);
    }

    private static final Map<String, JsonObject> PERFIS = new ConcurrentHashMap<>();

    /** Recebe um array JSON de perfis {@code {n,g,c,h,f,k,m,p,cl}}, indexados
     *  pelo nome em minúsculas. */
    public static void perfis(String json) {
        try {
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            // The map is cleared only after the JSON parsed as an array; if an element lacks "n",
            // the loop stops and only earlier profiles remain.
            PERFIS.clear();
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                PERFIS.put(o.get("n").getAsString().toLowerCase(Locale.ROOT), o);
            }
        } catch (Exception ignored) {
        }
    }

    private static String s(JsonObject p, String k) {
        return p != null && p.has(k) ? p.get(k).getAsString() : "";
    }

    private static Component hover(Component msg, String nome) {
        JsonObject p = PERFIS.get(nome.toLowerCase(Locale.ROOT));
        // Seconds and nanos are zeroed so the time prints as hours and minutes, e.g. "14:05".
        String hora = LocalTime.now().withNano(0).withSecond(0).toString();
        final String sep = "\n\u00a78\u00a7m                                    \u00a7r";
        MutableComponent h = Component.literal("");
        if (p != null) {
            String g = s(p, "g");
            // The four listed ranks become a glyph before the name; any other rank is shown as its
            // own text line instead.
            String plaina = switch (g) {
                case "VIP" -> "\ue200 ";
                case "VIP+" -> "\ue201 ";
                case "MVP" -> "\ue202 ";
                case "MVP+" -> "\ue203 ";
                default -> "";
            };
            h.append(plaina + "§f§l" + nome + "   §8" + hora);
            if (plaina.isEmpty()) {
                h.append("\n§7" + g);
            }
            h.append(sep);
            // Coins and cash lines appear together and only when "c" is present.
            if (!s(p, "c").isEmpty()) {
                h.append("\n §f\ue310 §6" + s(p, "c") + " §7Coins");
                h.append("\n §f\ue311 §b" + s(p, "h") + " §7Cash");
            }
            if (!s(p, "f").isEmpty()) {
                h.append("\n §d✦ " + s(p, "f") + " §7Fragmentos");
            }
            h.append(sep);
            int k = p.has("k") ? p.get("k").getAsInt() : 0;
            int m = p.has("m") ? p.get("m").getAsInt() : 0;
            // With no deaths the ratio is just the kill count; otherwise k=7, m=2 gives "3,50"
            // with a comma.
            String ratio = m == 0 ? String.valueOf(k)
                    : String.format(Locale.ROOT, "%.2f", (double) k / (double) m).replace('.', ',');
            h.append("\n §a⚔ " + k + " §7abates   §c☠ " + m + " §7mortes   §7KDR §f" + ratio);
            String pa = s(p, "p");
            h.append("\n §e★ " + (pa.isEmpty() || pa.equals("-") ? "§7Sem patente" : "§e" + pa)
                    + "  §8•  §7Clã §f" + (s(p, "cl").isEmpty() ? "nenhum" : s(p, "cl")));
        } else {
            // Before the profile arrives, the hover shows only name and time.
            h.append("§f§l" + nome + "   §8" + hora
                    + "\n§8Perfil chega em alguns segundos…");
        }
        HoverEvent he = new HoverEvent(HoverEvent.Action.SHOW_TEXT, h);
        MutableComponent out = Component.empty();
        // só aplica o hover nos trechos que ainda não têm um
        msg.visit((est, t) -> {
            out.append(Component.literal(t).withStyle(
                    est.getHoverEvent() == null ? est.withHoverEvent(he) : est));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }
}
