/*
 * Draws a paged, two-column player list from a JSON object pushed by the server, shown only while
 * the player-list key is held. set stores the data with a receive time; ativo and mostrando gate
 * display on data under 6s old, not being in a match, no open screen and the key being down. Each
 * render call re-sorts the players, advances the page every 6s, and scales a virtual 1280x720
 * canvas onto the GUI to draw a top bar, two columns of ten rows and page dots. rolar changes page
 * on mouse wheel, and fechou clears estavaAberto so the next render restarts at page 0. The text
 * helpers scale the 8px font to any size.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * TAB customizado em {@value #W}px divididos em duas COLUNAS da altura de uma tela. A lista vem
 * pronta do servidor; segurar a tecla de TAB abre a TAB CUSTOMIZADA (substitui a do Minecraft),
 * as páginas trocam sozinhas a cada 6s e a rolagem do mouse troca a página.
 */
public final class TabDayZ {

    /**
     * Must equal 2 × POR_COLUNA: render starts column c at pagina*POR_PAGINA + c*POR_COLUNA, so
     * any other value would skip or repeat players between pages.
     */
    private static final int POR_PAGINA = 20; // = 2 colunas × 10 linhas, em uma tela (sem scroll)
    private static final int POR_COLUNA = 10;
    /**
     * coluna advances by ROW + 3, leaving a 3px gap between cards.
     */
    private static final int ROW = 40;    // altura de cada jogador
    private static final int COL_W = 560; // largura de cada coluna
    private static final int GAP = 12;
    /**
     * 560*2 + 12 = 1132 canvas units; with x0 = 74 in render this centres the list in the
     * 1280-wide canvas (74 + 1132 + 74).
     */
    private static final int W = COL_W * 2 + GAP;

    /**
     * Colours are ARGB ints, as GuiGraphics.fill and drawString take them.
     */
    private static final int TEXT = 0xFFE8EDF2;
    private static final int MUTED = 0xFFA9B6C3;
    private static final int ACCENT = 0xFFFF6A2B;
    private static final int BG = 0xA6141C26;

    /**
     * render reads the "jogadores" array plus the integers "abrigo", "fora" and an optional "max"
     * from this object.
     */
    private static JsonObject dados; // última lista recebida do servidor
    /**
     * Util.getMillis at the last set, used by ativo for the 6s freshness window.
     */
    private static long recebido;
    /**
     * Time of the last page change, whether automatic or by scroll.
     */
    private static long ultimaTroca;
    private static int pagina;
    /**
     * True once render has run since the last fechou; the first frame of each hold resets the
     * page.
     */
    private static boolean estavaAberto;

    private TabDayZ() {}

    /**
     * Replaces the data wholesale; passing null makes ativo false.
     */
    public static void set(JsonObject d) {
        dados = d;
        recebido = Util.getMillis();
    }

    /** Dados frescos (<6s) e fora de partida. */
    static boolean ativo() {
        // The list is unavailable 6000ms after the last set, so the server must resend within that
        // window to keep it usable.
        return dados != null && !ClientUi.inMatch
                && Util.getMillis() - recebido < 6000L;
    }

    /** Hold-to-open: mesma tecla do TAB vanilla, enquanto não há outra tela aberta. */
    static boolean mostrando() {
        Minecraft mc = Minecraft.getInstance();
        // Requiring mc.screen == null keeps it from drawing over menus or chat.
        return ativo() && mc.screen == null && mc.options.keyPlayerList.isDown();
    }

    /**
     * Returns true only when the scroll was consumed. A negative delta (wheel down) advances and a
     * positive one goes back; floorMod wraps both ways, e.g. back from page 0 of 3 gives 2. It
     * also resets ultimaTroca, so auto-advance waits another 6s.
     */
    static boolean rolar(double delta) {
        if (!mostrando() || delta == 0) return false;
        pagina = Math.floorMod(pagina + (delta < 0 ? 1 : -1), paginas());
        ultimaTroca = Util.getMillis();
        return true;
    }

    /** Rastreia o fim do hold-to-open para resetar a página a cada abertura. */
    static void fechou() {
        estavaAberto = false;
    }

    private static int paginas() {
        JsonArray arr = dados == null ? null : dados.getAsJsonArray("jogadores");
        // Ceiling division with a floor of one: 0 players → 1 page, 20 → 1, 21 → 2; a missing
        // array also counts as one page.
        return arr == null ? 1 : Math.max(1, (arr.size() + POR_PAGINA - 1) / POR_PAGINA);
    }

    /**
     * Filled in ordenada from the short JSON keys n, p, r, px, c, o, k, d, ms and caca.
     */
    private record Jogador(String nome, int patente, String grupo, String tag, String clan,
                     String casa, int abates, int mortes, int ms, boolean caca) {}

    /** Lista ordenada: você primeiro, depois patente, abates e nome. */
    private static List<Jogador> ordenada(String eu) {
        // Requires dados non-null, and n, p, r, c, o, k, d and ms on every entry; px and caca are
        // optional and default to "" and false.
        List<Jogador> lista = new ArrayList<>();
        for (JsonElement el : dados.getAsJsonArray("jogadores")) {
            JsonObject o = el.getAsJsonObject();
            String nome = o.get("n").getAsString();
            int pat = o.get("p").getAsInt();
            // A rank of zero or below for the local player falls back to the locally known
            // PlayerData.patente.
            if (pat <= 0 && nome.equalsIgnoreCase(eu)) pat = PlayerData.patente; // fallback local
            lista.add(new Jogador(nome, pat, o.get("r").getAsString(),
                    o.has("px") ? o.get("px").getAsString() : "", o.get("c").getAsString(),
                    o.get("o").getAsString(), o.get("k").getAsInt(), o.get("d").getAsInt(),
                    o.get("ms").getAsInt(), o.has("caca") && o.get("caca").getAsBoolean()));
        }
        // Order: the local player (case-insensitive name match) first, then rank descending, kills
        // descending, lowercase name ascending. Example: ranks 5 and 3 put 5 first; at equal rank,
        // 10 kills come before 4.
        lista.sort(Comparator
                .comparingInt((Jogador j) -> j.nome().equalsIgnoreCase(eu) ? 0 : 1)
                .thenComparing(Comparator.comparingInt(Jogador::patente).reversed())
                .thenComparing(Comparator.comparingInt(Jogador::abates).reversed())
                .thenComparing((Jogador j) -> j.nome().toLowerCase(Locale.ROOT)));
        return lista;
    }

    static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        long now = Util.getMillis();
        // First frame of a hold: page 0 and a fresh timer.
        if (!estavaAberto) { estavaAberto = true; pagina = 0; ultimaTroca = now; }
        int pags = paginas();
        // paginação por tempo >6s; a rolagem manual conta como troca e também reseta o contador
        if (pags > 1 && now - ultimaTroca > 6000L) { pagina = (pagina + 1) % pags; ultimaTroca = now; }
        // Clamps the page if the list shrank between frames, e.g. page index 2 when only 2 pages
        // remain becomes 1.
        pagina = Math.min(pagina, pags - 1);
        // canvas 1280x720: escala + centralização
        float s = Math.min(g.guiWidth() / 1280f, g.guiHeight() / 720f);
        float ox = (g.guiWidth() - 1280f * s) / 2f;
        float oy = (g.guiHeight() - 720f * s) / 2f;
        // Drawn before the pose transform, so the dimming covers the whole GUI, not only the
        // canvas.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x7005080C);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ox, oy, 1000f); // acima do resto da tela
        pose.scale(s, s, 1f);

        String eu = mc.getUser().getName();
        List<Jogador> lista = ordenada(eu);

        // canvas centralizado verticalmente
        int x0 = 74;
        // halfH = 10*(40+3)+14 = 444, totalH = 54+10+444+34 = 542, so yTop = max(24, (720−542)/2)
        // = 89.
        int halfH = POR_COLUNA * (ROW + 3) + 14;       // uma coluna (cabeçalho + cards)
        int totalH = 54 + 10 + halfH + 34;             // topbar + gap + colunas + rodapé
        int yTop = Math.max(24, (720 - totalH) / 2);

        // --- topbar: caveira + nome PNG + contadores -----
        g.fill(x0, yTop, x0 + W, yTop + 52, 0xCC0E141B);
        gradH(g, x0, yTop, x0 + 360, yTop + 52, 0xFF3A1A0A);
        g.fill(x0, yTop + 52, x0 + W, yTop + 54, ACCENT);
        // Blend is enabled so the PNGs' alpha shows, then disabled again so later fills are
        // unaffected.
        RenderSystem.enableBlend();
        g.blit(ResourceLocation.parse("rizomaui:textures/font/tab_caveira.png"),
                x0 + 10, yTop + 4, 44, 44, 0, 0, 64, 64, 64, 64);
        g.blit(ResourceLocation.parse("rizomaui:textures/font/tab_nome.png"),
                x0 + 60, yTop + 8, 192, 20, 0, 0, 308, 32, 308, 32);
        RenderSystem.disableBlend();
        text(g, "SOBREVIVA • SAQUEIE • EXTRAIA", x0 + 60, yTop + 36, 8f, 0xFFC9D2DB, false);
        // Shown count is the number of list entries; the maximum falls back to 0 when "max" is
        // absent.
        String nA = String.valueOf(lista.size());
        String nB = " / " + (dados.has("max") ? dados.get("max").getAsInt() : 0);
        // Right-aligns both parts together: their widths at their own sizes are subtracted from
        // the right edge minus a 16px margin.
        float pX = x0 + W - 16 - (width(nA, 22f, true) + width(nB, 12f, false));
        float pe = seg(g, nA, pX, yTop + 8, 22f, 0xFF7FE0A8, true);
        text(g, nB, pe, yTop + 16, 12f, MUTED, false);
        String sub = dados.get("abrigo").getAsInt() + " no abrigo  •  "
                + dados.get("fora").getAsInt() + " lá fora";
        text(g, sub, x0 + W - 16 - width(sub, 8f, false), yTop + 36, 8f, 0xFFC9D2DB, false);

        // --- duas colunas de POR_COLUNA jogadores -------
        int startItem = pagina * POR_PAGINA;
        int y = yTop + 62;
        for (int c = 0; c < 2; c++) {
            int cx = x0 + c * (COL_W + GAP);
            coluna(g, mc, lista, startItem + c * POR_COLUNA, cx, y, eu);
        }

        // --- paginação em pontinhos + dicas -----------------
        if (pags > 1) {
            String pl = "Página " + (pagina + 1) + " de " + pags;
            float tw = 0;
            // Total dot-row width: 18 for the current page, 6 for the others, plus 5 spacing each;
            // 3 pages give 18+5+6+5+6+5 = 45, centred on x 640 together with the 10px gap and the
            // label.
            for (int i = 0; i < pags; i++) tw += (i == pagina ? 18 : 6) + 5;
            float px = 640 - (tw + 10 + width(pl, 9f, false)) / 2f;
            int dotsY = y + halfH + 4;
            for (int i = 0; i < pags; i++) {
                int wDot = i == pagina ? 18 : 6;
                g.fill((int) px, dotsY + 4, (int) px + wDot, dotsY + 8, i == pagina ? ACCENT : 0x50FFFFFF);
                px += wDot + 5;
            }
            text(g, pl, px + 10, dotsY + 2, 9f, 0xFFC9D2DB, false);
        }
        // With one page the hint is empty, and text draws nothing for empty strings.
        String hint = pags > 1 ? "Role o mouse para trocar a página" : "";
        String right = "servidor.example";
        text(g, hint, x0, y + halfH + 26, 8f, MUTED, false);
        text(g, right, x0 + W - width(right, 8f, false), y + halfH + 26, 8f, MUTED, false);

        // Matches the pushPose above; without it the scale and offset would leak into later
        // drawing.
        pose.popPose();
    }

    /** Uma coluna com cabeçalho próprio. */
    private static void coluna(GuiGraphics g, Minecraft mc, List<Jogador> lista, int inicio,
                               int x, int y, String eu) {
        // Offsets from the column's right edge put ONDE at 330, ABATES at 432 and the signal bars
        // at 530 from its left.
        int xLoc = x + COL_W - 230; // ONDE
        int xAba = x + COL_W - 128; // ABATES
        int xMs = x + COL_W - 30;   // sinal
        int xName = x + 26;         // coluna JOGADOR (patente, cabeça e nome)
        int nameMaxW = 160;         // largura do banner v1

        text(g, "#", x + 10, y, 7.5f, MUTED, false);
        text(g, "JOGADOR", xName, y, 7.5f, MUTED, false);
        text(g, "ONDE", xLoc, y, 7.5f, MUTED, false);
        text(g, "ABATES", xAba, y, 7.5f, MUTED, false);
        // The 14px header step matches the +14 in render's halfH.
        y += 14;

        for (int k = 0; k < POR_COLUNA; k++, y += ROW + 3) {
            // Every one of the ten slots gets its background, even past the list end, so both
            // columns keep full height.
            g.fill(x, y, x + COL_W, y + ROW, BG);
            int i = inicio + k;
            if (i >= lista.size()) continue;
            Jogador j = lista.get(i);
            boolean eh = j.nome().equalsIgnoreCase(eu);
            // dec may be null; every later use checks it or passes it on.
            Decor.Info dec = Decor.of(j.nome());
            // banner v2: imagem na linha inteira, escurecida sob as colunas da direita
            if (dec != null && Decor.v2(dec.banner())) {
                Decor.barra(g, dec.banner(), x, y, COL_W, ROW, 1f);
                g.fillGradient(x, y, x + COL_W, y + ROW, 0x26000000, 0x4D000000);
                int sTxt = xLoc - 14; // início da faixa escura
                // Sixteen strips over the 40px before sTxt ramp alpha from about 3 to 103, easing
                // into the solid 0x6B band to the right.
                for (int p = 0; p < 16; p++) // suaviza a entrada da faixa escura
                    g.fill(sTxt - 40 + 40 * p / 16, y, sTxt - 40 + 40 * (p + 1) / 16, y + ROW,
                            ((int) (0.42f * (p + .5f) / 16 * 255) << 24) | 0x0A0F15);
                g.fill(sTxt, y, x + COL_W, y + ROW, 0x6B0A0F15);
            } else if (dec != null && dec.banner() != null) { // banner v1: atrás do nome, escurecido à esquerda
                Decor.banner(g, dec.banner(), xName, y, nameMaxW, ROW, 1f);
                // Twenty-four strips across the 160px banner darken it from about alpha 137 at the
                // left down to about 2 at the right.
                for (int p = 0; p < 24; p++)
                    g.fill(xName + nameMaxW * p / 24, y, xName + nameMaxW * (p + 1) / 24, y + ROW,
                            ((int) (0.55f * (1f - (p + .5f) / 24) * 255) << 24) | 0x080D14);
                // Fades the banner's right edge into the row colour, starting from alpha 0.
                g.fillGradient(xName + nameMaxW - 40, y, xName + nameMaxW, y + ROW, 0x141C26, BG);
            }
            // The local player's row gets a tint over the whole card plus a 3px accent bar on the
            // left.
            if (eh) { g.fill(x, y, x + COL_W, y + ROW, 0x26FF6A2B); g.fill(x, y, x + 3, y + ROW, ACCENT); }
            // The number is the global position across pages, and only the first overall gets the
            // accent colour.
            center(g, String.valueOf(i + 1), x + 13, y + 14, 12f, i == 0 ? ACCENT : MUTED, true);

            // Patente: ícone; sem ícone, quadrado com o número.
            int patSize = 28; // ícone cheio no mesmo tamanho da cabeça
            int patX = xName + 6;
            int patY = y + (ROW - patSize) / 2;
            // A false return from Patentes.icone means no icon was drawn, so a numbered square
            // stands in; ranks of zero or below draw nothing.
            if (j.patente() > 0 && !Patentes.icone(g, j.patente(), patX, patY, patSize)) {
                g.fill(patX + 2, patY + 3, patX + patSize - 2, patY + patSize - 3, ACCENT);
                center(g, String.valueOf(j.patente()), patX + patSize / 2f, patY + 9, 10f,
                        0xFF0A0F15, true);
            }
            // cabeça (skin do jogador) ou insígnia
            int headX = patX + patSize + 6;
            // A skin needs a connection and a matching tab entry; without them the head slot stays
            // blank.
            PlayerInfo pi =
                    mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(j.nome());
            String insignia = dec == null || dec.insignia() == null ? "cabeca" : dec.insignia();
            if ("cabeca".equals(insignia)) {
                if (pi != null)
                    PlayerFaceRenderer.draw(g,
                            pi.getSkin(), headX + 3, patY + 3, patSize - 6);
            } else {
                Decor.insignia(g, insignia, j.nome(), headX, patY, patSize);
            }
            int nameX = headX + patSize + 6;
            // Truncates the name to end 30px before the ONDE column.
            int nameBudget = xLoc - 30 - nameX; // folga até “onde”, sem invadir a coluna da direita
            String vis = fitText(j.nome(), 12f, nameBudget);
            text(g, vis, nameX, y + 7, 12f, Decor.corNome(dec, System.currentTimeMillis(), TEXT), true);
            // Marks hunted players with the small skull just after the visible, possibly
            // truncated, name.
            if (j.caca()) {
                RenderSystem.enableBlend();
                g.blit(ResourceLocation.parse("rizomaui:textures/font/tab_caveira.png"),
                        (int) (nameX + width(vis, 12f, true) + 4), y + 4, 16, 16, 0, 0, 64, 64, 64, 64);
                RenderSystem.disableBlend();
            }
            float nx = nameX;
            // The second line is built left to right, each seg returning the next x; separators
            // are added only once something precedes them (nx > nameX).
            if (j.patente() > 0)
                nx = seg(g, Patentes.nome(j.patente()).toUpperCase(Locale.ROOT), nx, y + 24, 7f, 0xFFFF7A45, true);
            Component pref = prefixo(j.tag().trim()); // códigos legados: &c/§c, &#RRGGBB
            if (!pref.getString().isBlank()) {
                if (nx > nameX) nx = seg(g, "  •  ", nx, y + 24, 7f, MUTED, false);
                // &r volta ao branco
                nx = legado(g, pref, nx, y + 24, 7f);
            }
            if (!j.clan().isEmpty()) {
                if (nx > nameX) nx = seg(g, "  •  ", nx, y + 24, 7f, MUTED, false);
                seg(g, j.clan(), nx, y + 24, 7f, 0xFFC9D2DB, false);
            }

            // Unknown location values show a dash in the muted colour.
            String onde = switch (j.casa()) { case "abrigo" -> "Abrigo"; case "fora" -> "Lá fora"; default -> "—"; };
            int ocor = switch (j.casa()) { case "abrigo" -> 0xFF7FE0A8; case "fora" -> 0xFFFF8A80; default -> MUTED; };
            text(g, onde, xLoc, y + 14, 10f, ocor, true);
            text(g, String.valueOf(j.abates()), xAba, y + 12, 13f, TEXT, true);

            // Latency to bars: ≤0 → 0, <80 → 4, <140 → 3, <220 → 2, otherwise 1; e.g. 150ms gives
            // 2 bars.
            int nv = j.ms() <= 0 ? 0 : j.ms() < 80 ? 4 : j.ms() < 140 ? 3 : j.ms() < 220 ? 2 : 1;
            int col = nv >= 3 ? 0xFF7FE0A8 : nv == 2 ? 0xFFFFC629 : 0xFFFF8A80;
            // Bar b is 3px wide, spaced 5px, with height (b+1)*3+2 (5, 8, 11, 14) and all bottoms
            // at y+27.
            for (int b = 0; b < 4; b++)
                g.fill(xMs + b * 5, y + 27 - (b + 1) * 3 - 2, xMs + b * 5 + 3, y + 27,
                        b < nv ? col : 0xFF3A4858);
        }
    }

    // ---- prefixo com códigos de cor legados ----

    /** Converte códigos de cor legados (&c, §c, &#RRGGBB) em Component; começa em branco. */
    static Component prefixo(String raw) {
        // Plain characters collect in buf and are flushed with the current style whenever a code
        // changes it.
        MutableComponent root = Component.empty();
        Style base = Style.EMPTY.withColor(0xFFFFFF);
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A code sign needs a following character; a trailing & or § stays literal.
            if ((c == '&' || c == '§') && i + 1 < raw.length()) {
                // The hex form needs & or §, '#' and six hex digits; e.g. "&#FF0000x" sets
                // 0xFF0000 and skips 7 characters so the loop's increment lands on 'x'.
                if (raw.charAt(i + 1) == '#' && i + 8 <= raw.length()
                        && raw.substring(i + 2, i + 8).matches("[0-9A-Fa-f]{6}")) {
                    if (buf.length() > 0) root.append(Component.literal(buf.toString()).setStyle(base));
                    buf.setLength(0);
                    base = Style.EMPTY.withColor(Integer.parseInt(raw.substring(i + 2, i + 8), 16));
                    i += 7;
                    continue;
                }
                // An unknown code such as "&z" falls through, and both characters are kept as
                // text.
                ChatFormatting code = ChatFormatting.getByCode(Character.toLowerCase(raw.charAt(i + 1)));
                if (code != null) {
                    if (buf.length() > 0) root.append(Component.literal(buf.toString()).setStyle(base));
                    buf.setLength(0);
                    // Colour codes replace the whole style and drop bold or italic, reset returns
                    // to white, and format codes add to the current style.
                    base = code.isColor() ? Style.EMPTY.withColor(code)
                            : code == ChatFormatting.RESET ? Style.EMPTY.withColor(0xFFFFFF)
                            : base.applyFormat(code);
                    i++;
                    continue;
                }
            }
            buf.append(c);
        }
        // Flushes any text after the last code.
        if (buf.length() > 0) root.append(Component.literal(buf.toString()).setStyle(base));
        return root;
    }

    private static float legado(GuiGraphics g, Component text, float x, float y, float size) {
        Font font = Minecraft.getInstance().font;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // Scales around the 8px base font; per-segment colours from prefixo override the white
        // default.
        pose.scale(size / 8f, size / 8f, 1f);
        g.drawString(font, text, 0, 0, 0xFFFFFFFF, false);
        pose.popPose();
        // Returns the x just past the drawn text, for chaining with seg.
        return x + font.width(text) * size / 8f;
    }

    /** Rótulo e cor (ARGB em hex) de cada grupo; null se desconhecido. */
    private static String[] tag(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "mvpplus", "mvp+" -> new String[]{"MVP+", "FFFFC629"};
            case "mvp" -> new String[]{"MVP", "FF5CC8F0"};
            case "vipplus", "vip+" -> new String[]{"VIP+", "FF7FE0A8"};
            case "vip" -> new String[]{"VIP", "FF5FBF7A"};
            case "yt" -> new String[]{"YOUTUBER", "FFFF6B6B"};
            case "owner", "dono" -> new String[]{"DONO", "FFFF5A5A"};
            case "supervisor", "gerente", "gm", "admin", "administrador" -> new String[]{"ADMIN", "FFFF8A80"};
            case "mod", "moderador" -> new String[]{"MODERADOR", "FF6FB6FF"};
            case "helper", "ajudante" -> new String[]{"AJUDANTE", "FF8FE3C5"};
            case "builder" -> new String[]{"CONSTRUTOR", "FFE0B070"};
            default -> null;
        };
    }

    // ---- helpers ----------------------------
    private static void gradH(GuiGraphics g, int x0, int y0, int x1, int y1, int alpha) {
        // About one strip per 4px; opacity stays full for the first 40% of the width, then falls
        // linearly to zero. Only the low 24 bits of alpha are used, as the colour.
        int s = Math.max(1, (x1 - x0) / 4);
        for (int i = 0; i < s; i++) {
            float t = (i + .5f) / s;
            float tr = t < .4f ? 1f : 1f - (t - .4f) / .6f;
            g.fill(x0 + (x1 - x0) * i / s, y0, x0 + (x1 - x0) * (i + 1) / s, y1,
                    ((int) (tr * 255) << 24) | (alpha & 0xFFFFFF));
        }
    }
    /**
     * Bold changes glyph widths, so width and text build the same component.
     */
    private static Component comp(String t, boolean bold) {
        MutableComponent c = Component.literal(t);
        return bold ? c.withStyle(ChatFormatting.BOLD) : c;
    }
    private static float width(String t, float size, boolean bold) {
        // The font is 8px tall, so size/8 is the scale; size 12 measures 1.5× the base width.
        return Minecraft.getInstance().font.width(comp(t, bold)) * size / 8f;
    }
    private static String fitText(String t, float size, float maxPx) {
        // Measured bold, matching how names are drawn. Characters are dropped from the end until
        // the text plus "…" fits or one character remains, so very small budgets can still
        // overflow.
        if (width(t, size, true) <= maxPx) return t;
        String s = t;
        while (s.length() > 1 && width(s + "…", size, true) > maxPx) s = s.substring(0, s.length() - 1);
        return s + "…";
    }
    private static void text(GuiGraphics g, String t, float x, float y, float size, int color, boolean bold) {
        if (t.isEmpty()) return;
        Font font = Minecraft.getInstance().font;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(size / 8f, size / 8f, 1f);
        g.drawString(font, comp(t, bold), 0, 0, color, false);
        pose.popPose();
    }
    /**
     * Centres horizontally on cx; y is still the top edge.
     */
    private static void center(GuiGraphics g, String t, float cx, float y, float size, int color, boolean bold) {
        float w = width(t, size, bold);
        text(g, t, cx - w / 2f, y, size, color, bold);
    }
    private static float seg(GuiGraphics g, String t, float x, float y, float size, int color, boolean bold) {
        // Returns the end x so segments can be drawn one after another.
        text(g, t, x, y, size, color, bold);
        return x + width(t, size, bold);
    }
}
