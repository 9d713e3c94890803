/*
 * Shows a match lobby in one of two modes chosen at construction. In launcher mode the lobby state
 * is the static salaApi, filled by HTTP calls through AccountApi, and actions go to /sala
 * endpoints. In-game mode reads LoadingOverlay.ingameJson and acts by sending server commands. The
 * static members (entrar, acao, recebeu, tickLauncher, sair) own the shared lobby state and its
 * one-second poll, so that state outlives any screen instance. Each frame, draw rebuilds the boxes
 * list of clickable rectangles tagged with an action code and an index, and click dispatches on
 * it.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.sounds.SoundEvents;

/**
 * Sala / lobby, in-game e no launcher: jogadores, mapa (capa + votação), classe e armas, lado nos times,
 * chat da sala e geral e carreira compacta. No launcher os dados vêm do /sala da API por poll;
 * in-game, do JSON enviado pelo servidor.
 */
final class SalaScreen extends LauncherBase {
    /**
     * Packed ARGB colours: the top byte is alpha, so 0xFF is opaque.
     */
    private static final int ORANGE = 0xFFFF5A1F, WHITE = 0xFFFFFFFF, PAINEL = 0xFF0F1822, BORDA = 0xFF2A3644;
    /**
     * Order matters: the index stored in each class box (b[5]) selects the entry here, both for
     * the in-game command and for the launcher call.
     */
    private static final String[] CLASSES = {"fuzileiro", "medico", "engenheiro", "sniper"};

    /** Dados da sala; {@code null} = sem sala. */
    static JsonObject salaApi;
    /**
     * One-shot notice taken from a lobby reply; tick shows it as a toast and then nulls it, so
     * each notice appears once.
     */
    static String salaAviso;
    /** Modo e mapa da última sala que conectou; {@code null} ao sair ou em erro ao entrar. */
    static String[] voltarPara;
    /**
     * Time of the last poll or of entry; tickLauncher waits 1000 ms after it before polling again.
     */
    private static long salaPollEm;

    /**
     * Lines for the in-game SALA tab, capped at 40 by ouvirChat; the launcher SALA tab reads the
     * state's "chat" array instead.
     */
    static final List<String> CHAT_SALA = new ArrayList<>();
    static boolean naSala() { return salaApi != null; }

    /**
     * Posts the entry form and, on success, stores the reply as the lobby state and opens this
     * screen in launcher mode. A null reply leaves voltarPara as it was, while an error reply
     * clears it, so no automatic return to that mode and map happens. A null map is sent as an
     * empty value.
     */
    static void entrar(LauncherScreen pai, String modo, String mapa) {
        AccountApi.post("/sala/entrar", "token=" + PlayerData.enc(AccountApi.token)
            + "&modo=" + modo + "&mapa=" + PlayerData.enc(mapa == null ? "" : mapa)
            + "&classe=" + PlayerData.enc(PlayerData.classe), d -> {
            if (d == null) { pai.toastPub("Sem resposta do servidor. Tente de novo."); return; }
            if (d.has("erro")) { voltarPara = null; pai.toastPub(d.get("erro").getAsString()); return; }
            salaApi = d;
            // The entry reply already holds fresh state, so the first poll is pushed one second
            // later.
            salaPollEm = Util.getMillis();
            play(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.7f);
            Minecraft.getInstance().setScreen(new SalaScreen(pai));
        });
    }

    /** Ação na sala (classe/lado/pronto/chat): posta e aplica a resposta. */
    static void acao(String endpoint, String extra) {
        if (salaApi == null) return;
        AccountApi.post(endpoint, "token=" + PlayerData.enc(AccountApi.token)
            + "&classe=" + PlayerData.enc(PlayerData.classe) + extra, SalaScreen::recebeu);
    }
    /**
     * The in-flight flag is cleared first, so polling resumes even after a failed request. Null
     * and error replies keep the previous state. If salaApi was cleared in the meantime (for
     * example by sair), a late reply is dropped and cannot bring the lobby back.
     */
    private static void recebeu(JsonObject d) {
        salaBuscando = false;
        if (d == null || d.has("erro") || salaApi == null) return;
        if (d.has("aviso")) salaAviso = d.get("aviso").getAsString();
        // estado "fora" clears the lobby, and tick then returns to the launcher. The aviso read
        // just above is still kept for the toast.
        if ("fora".equals(d.has("estado") ? d.get("estado").getAsString() : "")) { salaApi = null; return; }
        salaApi = d;
    }

    /**
     * Keeps at most one /sala/ver request in flight.
     */
    private static boolean salaBuscando;

    /** Poll da sala no launcher; no estado "conectar" volta ao launcher e inicia a partida. */
    static void tickLauncher(LauncherScreen pai) {
        if (salaApi == null) return;
        long agora = Util.getMillis();
        String estado = salaApi.has("estado") ? salaApi.get("estado").getAsString() : "";
        // Match start: mode and map are remembered in voltarPara, the lobby is dropped, and
        // iniciarPartida gets 2 for "ffa" and 1 for any other mode; a missing modoId counts as
        // "tdm".
        if ("conectar".equals(estado)) {
            String m = salaApi.has("modoId") ? salaApi.get("modoId").getAsString() : "tdm";
            voltarPara = new String[]{m, salaApi.has("mapa") ? salaApi.get("mapa").getAsString() : ""};
            salaApi = null;
            play(SoundEvents.PLAYER_LEVELUP, 1.2f, 0.6f);
            Minecraft.getInstance().setScreen(pai);
            pai.iniciarPartida("ffa".equals(m) ? 2 : 1);
            return;
        }
        // Throttle example: with the last poll at 10000 ms, a tick at 10800 does nothing and a
        // tick at 11000 sends a new request.
        if (salaBuscando || agora - salaPollEm < 1000) return;
        salaPollEm = agora;
        salaBuscando = true;
        AccountApi.get("/sala/ver?token=" + PlayerData.enc(AccountApi.token)
            + "&classe=" + PlayerData.enc(PlayerData.classe), SalaScreen::recebeu);
    }

    /** Sai da sala: cancela a conexão automática, descarta a sala e avisa o servidor. */
    static void sair() {
        // Cleared even when there is no lobby, so a pending return is always cancelled.
        voltarPara = null;
        if (salaApi == null) return;
        // Cleared before posting so recebeu ignores any reply still on its way; the response to
        // /sala/sair is ignored.
        salaApi = null;
        AccountApi.post("/sala/sair", "token=" + PlayerData.enc(AccountApi.token), r -> {});
    }

    /** Guarda uma linha do chat do servidor para a aba SALA (até 40 linhas). */
    static void ouvirChat(String linha) {
        // Oldest first out: adding the 41st line removes index 0.
        CHAT_SALA.add(linha);
        while (CHAT_SALA.size() > 40) CHAT_SALA.remove(0);
    }

    // ===== Instância (in-game e launcher) =====
    private final boolean launcher;
    /**
     * Null in in-game mode; only launcher paths read it.
     */
    private final LauncherScreen pai;
    /**
     * Each entry is {x, y, w, h, action, index}. The list is cleared and refilled on every draw,
     * so clicks always match the last frame drawn.
     */
    private final List<int[]> boxes = new ArrayList<>();
    /**
     * In-game mode: state comes from the server JSON and actions become commands.
     */
    SalaScreen() { this(false, null); }
    /**
     * Launcher mode: state comes from salaApi, and pai is where the screen returns.
     */
    SalaScreen(LauncherScreen pai) { this(true, pai); }
    private SalaScreen(boolean launcher, LauncherScreen pai) { this.launcher = launcher; this.pai = pai; }

    /** Estado da sala: no launcher, o da API; in-game, o do servidor. */
    private JsonObject st() { return launcher ? salaApi : LoadingOverlay.ingameJson; }
    // Ações das caixas: 0 nenhuma · 1 classe · 2 sair · 3 pronto · 4 lado · 5 mapa ‹/› · 6 votar ·
    // 7 trocar de lado · 8 classe e armas · 9 aba · 10 caixa de texto · 11 enviar
    private int aba;
    /**
     * Chat draft, limited to 160 characters by charTyped.
     */
    private final StringBuilder input = new StringBuilder();
    /**
     * Whether the chat box has focus; set by clicking the text box or pressing T or Enter, and
     * cleared by Escape or by clicking elsewhere.
     */
    private boolean digitando;
    /**
     * Set when T opens the box, so the 't' character that follows the key press is not typed.
     */
    private boolean pularT;
    /**
     * geralEm is the time of the last general-chat poll; geralUltimo is the highest message id
     * seen, sent as desde so only newer messages come back.
     */
    private long geralEm, geralUltimo;
    private boolean geralBuscando;
    /**
     * General-chat entries as {author, text}, capped at 40.
     */
    private final List<String[]> geral = new ArrayList<>();

    @Override
    public void tick() {
        // In-game mode only does the base tick. In launcher mode it polls, returns to pai once the
        // lobby is gone, and shows any pending notice.
        super.tick();
        if (!launcher) return;
        tickLauncher(pai);
        // The screen is switched only while this screen is still shown, so another screen opened
        // on top is not replaced.
        if (salaApi == null && Minecraft.getInstance().screen == this) Minecraft.getInstance().setScreen(pai);
        if (salaAviso != null) { toast(salaAviso); salaAviso = null; }
    }

    /**
     * Without a server connection the command is dropped.
     */
    private static void cmd(String c) {
        ClientPacketListener c2 = Minecraft.getInstance().getConnection();
        if (c2 != null) c2.sendCommand(c);
    }

    /**
     * Registers the rectangle for click handling and returns it, so the caller can test hover with
     * inside.
     */
    private int[] box(int x, int y, int w, int h, int act, int idx) {
        int[] b = {x, y, w, h, act, idx};
        boxes.add(b);
        return b;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xFF080D14);
        JsonObject s = st();
        // The map name is lowercased to look up its cover; when a cover is found it is drawn under
        // a translucent dark fill (alpha 0xE6).
        String mapa = s != null && s.has("mapa") ? Splash.file("mapas", s.get("mapa").getAsString().toLowerCase(Locale.ROOT)) : null;
        if (mapa != null) {
            Splash.drawCover(g, mapa, 0, 0, width, height);
            g.fill(0, 0, width, height, 0xE6080D14);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void draw(GuiGraphics g, int mx, int my, float pt) {
        // Cleared first so rectangles from the previous frame cannot receive clicks.
        boxes.clear();
        JsonObject s = st();
        if (s == null || !s.has("jogadores")) return;
        long agora = Util.getMillis();
        String nick = Minecraft.getInstance().getUser().getName();
        JsonArray arr = s.getAsJsonArray("jogadores");
        // Team layout starts true only for a launcher "tdm" lobby, but any player with time > 0
        // turns it on in either mode.
        boolean tem = launcher && s.has("modoId") && "tdm".equals(s.get("modoId").getAsString());
        String classeEu = launcher ? PlayerData.classe : "";
        for (JsonElement e : arr) {
            JsonObject jd = e.getAsJsonObject();
            if (jd.get("time").getAsInt() > 0) tem = true;
            // In-game, the player's own class is read from the entry whose name matches the local
            // user, ignoring case; the launcher uses PlayerData.classe.
            if (!launcher && jd.get("nome").getAsString().equalsIgnoreCase(nick))
                classeEu = jd.has("classe") ? jd.get("classe").getAsString() : "";
        }
        int x = 24, r = vw - 24, y = 7;
        LoadingOverlay.brand(g, x, y, 16);
        RenderSystem.disableBlend();
        tt(g, s.has("modo") ? s.get("modo").getAsString().toUpperCase() : "PARTIDA", x, y + 23, 17, WHITE, true);
        int meta = s.has("meta") ? s.get("meta").getAsInt() : 0, min = s.has("minutos") ? s.get("minutos").getAsInt() : 0;
        tt(g, "SALA • FOGO AMIGO DESLIGADO" + (meta > 0 ? " • META " + meta + " ABATES" : "")
            + (min > 0 ? " • " + min + " MIN" : ""), x, y + 41, 5.5f, 0xFFFF7A45, false);
        g.fill(x, y + 50, r, y + 51, ORANGE);

        // 4 classes no canto
        for (int i = 0; i < 4; i++) {
            // Boxes are right-aligned at a 19-unit pitch with 17-unit width: i = 0 starts at r -
            // 74, i = 3 at r - 17.
            int bx = r - (4 - i) * 19 + 2, by = y + 27;
            boolean cur = CLASSES[i].equals(classeEu);
            int[] b = box(bx, by, 17, 17, 1, i);
            g.fill(bx, by, bx + 17, by + 17, cur ? ORANGE : (inside(b, mx, my) ? 0xFF16202C : PAINEL));
            border(g, bx, by, 17, 17, cur ? ORANGE : BORDA);
            ico(g, "classe-" + CLASSES[i], bx + 3, by + 3, 11, WHITE);
        }

        // Three columns: the map column (w = 180) sits between two team columns of width gap.
        // Example: with r - x = 400, gap = 101, mapaX = x + 110, vermelha = x + 299, and the red
        // column ends exactly at r.
        int top = y + 58, w = 180, gap = (r - x - w - 18) / 2, azul = x, mapaX = x + gap + 9, vermelha = mapaX + w + 9;
        List<JsonObject> lado1 = new ArrayList<>(), lado2 = new ArrayList<>();
        int i2 = 0;
        for (JsonElement e : arr) {
            JsonObject jd = e.getAsJsonObject();
            int t = jd.get("time").getAsInt();
            // In team layout a player with time > 0 goes left for 1 and right otherwise. All other
            // players alternate by the counter i2, which counts only them: A, B, C go left, right,
            // left.
            if (tem && t > 0 ? t == 1 : i2++ % 2 == 0) lado1.add(jd); else lado2.add(jd);
        }
        // Slots per side are (max + 1) / 2, so max 9 gives 5 rows and the default 10 also gives 5.
        int max = s.has("max") ? s.get("max").getAsInt() : 10;
        int seg = tem ? (max + 1) / 2 : (max + 1) / 2;
        // Side 1 or 2 makes the header and empty slots clickable (action 4); side 0 leaves them
        // inert.
        equipe(g, azul, top, gap, tem ? "EQUIPE AZUL" : "JOGADORES", 0xFF6FB3FF, lado1, seg, tem ? 1 : 0, nick, mx, my, agora);
        equipe(g, vermelha, top, gap, tem ? "EQUIPE VERMELHA" : "JOGADORES", 0xFFFF7A7A, lado2, seg, tem ? 2 : 0, nick, mx, my, agora);
        mapa(g, s, mapaX, top, w, mx, my, tem);
        carreiraCompacta(g, mapaX, top + 95 + 26, w, 44);
        // The chat width is capped so it stays clear of the 210 units the right-hand buttons use
        // (130 + 5 + 75).
        chat(g, x, y + 265, Math.min(gap + 9 + w, r - 210 - 10 - x), 74, mx, my, agora);

        // Without naSala, the count falls back to the number of listed players.
        String p = (s.has("prontos") ? s.get("prontos").getAsLong() : 0) + " DE " + (s.has("naSala") ? s.get("naSala").getAsInt() : arr.size()) + " PRONTOS";
        tt(g, p, r - ttw(p, 11, false), y + 281, 11, 0xFF93A1B0, false);
        boolean pronto = s.has("pronto") && s.get("pronto").getAsBoolean();
        int by = y + 307, bw = 130, bw2 = 75;
        int[] sair = box(r - bw - 5 - bw2, by, bw2, 32, 2, 0);
        g.fill(sair[0], by, sair[0] + bw2, by + 32, inside(sair, mx, my) ? 0xFF16202C : 0);
        border(g, sair[0], by, bw2, 32, BORDA);
        tt(g, "SAIR DA SALA", sair[0] + (bw2 - ttw("SAIR DA SALA", 10, false)) / 2f, by + 11, 10, 0xFFC9D2DB, false);
        int[] pr = box(r - bw, by, bw, 32, 3, 0);
        int pc = pronto ? 0xFF3FBF7A : ORANGE;
        // On hover the colour keeps its RGB and swaps its alpha for 0xE6.
        g.fill(pr[0], by, pr[0] + bw, by + 32, inside(pr, mx, my) ? (pc & 0x00FFFFFF) | 0xE6000000 : pc);
        String estadoFase = s.has("fase") ? s.get("fase").getAsString() : "";
        // These phases only change the label; the button still carries action 3.
        boolean partida = "RUNNING".equals(estadoFase) || "WARMUP".equals(estadoFase) || "COUNTDOWN".equals(estadoFase);
        String txt = pronto ? "✔ PRONTO" : partida ? "» ENTRAR NA PARTIDA" : "» ESTOU PRONTO";
        // The label drops from size 14 to 11 when it would leave less than a 10-unit margin in the
        // button.
        float tam = ttw(txt, 14, true) > bw - 10 ? 11 : 14;
        tt(g, txt, pr[0] + (bw - ttw(txt, tam, true)) / 2f, by + (32 - tam) / 2f + 2, tam, WHITE, true);
    }

    /** Lista de uma equipe: cartões dos membros e vagas livres. */
    private void equipe(GuiGraphics g, int x, int y, int w, String titulo, int cor, List<JsonObject> membros, int segue, int lado, String nick, int mx, int my, long agora) {
        // The header box is always registered, but with side 0 its action is 0, which click skips.
        tt(g, titulo, x, y, 11, inside(box(x, y - 2, w, 14, lado > 0 ? 4 : 0, lado), mx, my) && lado > 0 ? WHITE : cor, true);
        String cont = membros.size() + " / " + segue;
        bt(g, cont, x + w - btw(cont, 5.5f), y + 3, 5.5f, 0xFF93A1B0);
        int yy = y + 14;
        // Exactly segue rows are drawn: filled cards first, then free slots; members beyond segue
        // are not drawn.
        for (int i = 0; i < segue; i++) {
            if (i < membros.size()) {
                JsonObject jd = membros.get(i);
                String nome = jd.get("nome").getAsString();
                Decor.Info dc = Decor.of(nome);
                g.fill(x, yy, x + w, yy + 34, PAINEL);
                int lvl = jd.has("patente") ? jd.get("patente").getAsInt() : 1;
                String ins = dc != null && dc.insignia() != null ? dc.insignia() : "cabeca";
                // cartao returns the x offset where the card's content ends. Capping it at w - 70
                // keeps the class icon left of the status label.
                int nx = Decor.cartao(this, g, x, yy, 34, nome, dc != null ? dc.banner() : null, ins, dc != null ? dc.cor() : null, lvl, agora, true);
                boolean pronto = jd.has("pronto") && jd.get("pronto").getAsBoolean(), jog = jd.has("jogando") && jd.get("jogando").getAsBoolean();
                // Ícone da classe à direita do cartão.
                int cxStart = x + Math.min(nx, w - 70) + 6;
                String cls = jd.has("classe") ? jd.get("classe").getAsString() : "";
                if (!cls.isEmpty()) ico(g, "classe-" + cls, cxStart, yy + 11, 12, 0xFFC9D2DB);
                // "JOGANDO" takes priority over "PRONTO".
                String st = jog ? "● JOGANDO" : pronto ? "✔ PRONTO" : "AGUARDANDO";
                tt(g, st, x + w - 6 - ttw(st, 7, true), yy + 13.5f, 7, jog ? 0xFFFF7A45 : pronto ? 0xFF7FE0A8 : 0xFF5D6B7A, true);
                // The local player's card gets a gold border, matched by name ignoring case.
                border(g, x, yy, w, 34, nome.equalsIgnoreCase(nick) ? 0xCCFFC629 : BORDA);
            } else {
                boolean hov = inside(box(x, yy, w, 34, lado > 0 ? 4 : 0, lado), mx, my) && lado > 0;
                g.fill(x, yy, x + w, yy + 34, 0x40080D14);
                border(g, x, yy, w, 34, hov ? ORANGE : 0xFF1F2A36);
                String t = lado > 0 ? "Vaga livre • clique para trocar" : "Vaga livre";
                bt(g, t, x + (w - btw(t, 5.5f)) / 2f, yy + 14.5f, 5.5f, hov ? WHITE : 0xFF4A5868);
            }
            // Row pitch 37 is the 34-unit card plus a 3-unit gap.
            yy += 37;
        }
    }

    /** Linha compacta da carreira: próximo acessório e progresso em PV. */
    private void carreiraCompacta(GuiGraphics g, int x, int y, int w, int h) {
        // Called on every frame before CarreiraV4 state is read.
        CarreiraV4.buscarSilencioso();
        g.fill(x, y, x + w, y + h, PAINEL);
        border(g, x, y, w, h, 0xFF1B2633);
        String alvo = CarreiraV4.alvoAtual();
        // The rarity is clamped to 0 so a negative value never indexes the colour table.
        int cor = alvo == null ? 0xFF3FA9F5 : Catalogo.COR_RAR[Math.max(0, Catalogo.raridade(alvo))];
        g.fill(x, y, x + 2, y + h, cor);
        tt(g, "CARREIRA • PRÓXIMO ACESSÓRIO", x + 7, y + 5, 5.5f, 0xFFFF7A45, true);
        if (alvo == null) {
            bt(g, fitB("Escolha o próximo acessório na aba Carreira.", 5.5f, w - 12), x + 7, y + 18, 5.5f, 0xFF93A1B0);
            return;
        }
        Catalogo.icone(g, alvo, x + 6, y + 14, 22, 1f);
        int bx = x + 32, bw = w - 38;
        tt(g, fitT(Catalogo.nome(alvo), 8, true, bw), bx, y + 15, 8, WHITE, true);
        // custo is at least 1, so the division cannot be by zero. The bar ratio is capped at 1 and
        // the label at custo: atual 150 with custo 100 gives a full bar and "100 / 100".
        long atual = CarreiraV4.pvAtual(), custo = Math.max(1, CarreiraV4.custoAtual());
        g.fill(bx, y + 27, bx + bw, y + 30, 0xFF1B2633);
        g.fill(bx, y + 27, bx + (int) (bw * Math.min(1f, (float) atual / custo)), y + 30, ORANGE);
        bt(g, ShopData.num(Math.min(atual, custo)) + " / " + ShopData.num(custo) + " PV", bx, y + 33, 5, 0xFFFFC629);
    }

    /** Mapa: capa, votos, ‹ › navegam, JOGANDO = já começou, VOTAR e botões de lado e classe. */
    private void mapa(GuiGraphics g, JsonObject s, int x, int y, int w, int mx, int my, boolean tem) {
        JsonArray mapas = s.has("mapas") ? s.getAsJsonArray("mapas") : new JsonArray();
        String voto = s.has("voto") ? s.get("voto").getAsString() : "";
        // Reselects when the index is unset (-1) or out of range after the list shrank. It picks
        // the map matching the player's vote (the last match wins), else 0.
        if (mapaSel < 0 || mapaSel >= mapas.size()) {
            mapaSel = 0;
            for (int i = 0; i < mapas.size(); i++) if (mapas.get(i).getAsJsonObject().get("id").getAsString().equals(voto)) mapaSel = i;
        }
        // With no map list, the name falls back to the state's "mapa".
        JsonObject o = mapas.isEmpty() ? null : mapas.get(mapaSel).getAsJsonObject();
        String nome = o != null ? o.get("nome").getAsString() : (s.has("mapa") ? s.get("mapa").getAsString() : "");
        int h = 95;
        g.fill(x, y, x + w, y + h, 0xFF1B2633);
        String cover = Splash.file("mapas", nome.toLowerCase(Locale.ROOT));
        if (cover != null) Splash.drawCover(g, cover, x, y, w, h);
        g.fillGradient(x, y, x + w, y + 36, 0xCC080D14, 0x00080D14);
        g.fillGradient(x, y + 72, x + w, y + h, 0x00080D14, 0xDD080D14);
        border(g, x, y, w, h, BORDA);
        tt(g, nome.toUpperCase(), x + (w - ttw(nome.toUpperCase(), 13, true)) / 2f, y + 5, 13, WHITE, true);
        int total = 0;
        // Votes summed over all maps: votos 3 and 2 show "VOTOS: 3 DE 5" on the first map.
        for (JsonElement m : mapas) total += m.getAsJsonObject().get("votos").getAsInt();
        String voz = o == null ? "" : (o.get("id").getAsString().equals(voto) ? "SEU VOTO • " : "") + "VOTOS: " + o.get("votos").getAsInt() + " DE " + total;
        tt(g, voz, x + (w - ttw(voz, 5.5f, false)) / 2f, y + 19, 5.5f, 0xFFFFC629, false);
        if (mapas.size() > 1) {
            // Arrows carry -1 and +1 as the index, used as the step in click action 5.
            int[] le = box(x + 2, y + 2, 14, 18, 5, -1), ld = box(x + w - 16, y + 2, 14, 18, 5, 1);
            tt(g, "‹", x + 5, y + 4, 13, inside(le, mx, my) ? WHITE : 0xFF93A1B0, true);
            tt(g, "›", x + w - 12, y + 4, 13, inside(ld, mx, my) ? WHITE : 0xFF93A1B0, true);
            // The vote button is hidden on the map already voted for, and carries mapaSel as the
            // map index.
            if (o != null && !o.get("id").getAsString().equals(voto)) {
                int[] vb = box(x + w / 2 - 30, y + 46, 60, 14, 6, mapaSel);
                g.fill(vb[0], vb[1], vb[0] + 60, vb[1] + 14, inside(vb, mx, my) ? ORANGE : 0xCC080D14);
                border(g, vb[0], vb[1], 60, 14, ORANGE);
                tt(g, "VOTAR", vb[0] + (60 - ttw("VOTAR", 8, true)) / 2f, vb[1] + 4, 8, WHITE, true);
            }
        }
        // Launcher-only badge with the count of players already in the running match.
        if (launcher && s.has("jogando") && !s.getAsJsonArray("jogando").isEmpty()) {
            // Quantos jogadores já estão na partida em curso.
            JsonArray jog = s.getAsJsonArray("jogando");
            boolean rodando = "RUNNING".equals(s.has("fase") ? s.get("fase").getAsString() : "");
            String live = (rodando ? "EM PARTIDA • " : "COMEÇANDO • ") + jog.size() + " JOGANDO";
            int lw = ttw(live, 6, true) + 8;
            g.fill(x + 3, y + 31, x + 3 + lw, y + 41, 0xCC080D14);
            tt(g, live, x + 7, y + 33, 6, 0xFFFF7A45, true);
        }
        String fase = s.has("fase") ? s.get("fase").getAsString() : "";
        boolean emPartida = launcher && ("RUNNING".equals(fase) || "WARMUP".equals(fase) || "COUNTDOWN".equals(fase));
        // A negative segundos selects the waiting message; otherwise it is shown as mm:ss, so 75
        // gives "01:15".
        int seg = s.has("segundos") ? s.get("segundos").getAsInt() : 0;
        int minJ = s.has("minimo") ? s.get("minimo").getAsInt() : 2;
        String fraseBaixo;
        if (emPartida) fraseBaixo = "Partida em andamento • aperte ENTRAR NA PARTIDA para jogar";
        else if (seg < 0) fraseBaixo = "Aguardando jogadores • a partida começa com " + minJ + " prontos";
        else fraseBaixo = launcher
            ? "Começa em " + String.format("%02d:%02d", seg / 60, seg % 60) + " • todos prontos: 5 s"
            : "Começa em " + String.format("%02d:%02d", seg / 60, seg % 60) + " ou quando todos estiverem prontos";
        bt(g, fitB(fraseBaixo, 5.5f, w - 10), x + 5, y + h - 9, 5.5f, 0xFFC9D2DB);
        int by = y + h + 4, bw = (w - 3) / 2;
        // The side button carries action 7 only in team layout; otherwise it gets action 0 and
        // grey text.
        int[] lado = box(x, by, bw, 16, tem ? 7 : 0, 0), cls = box(x + bw + 3, by, bw, 16, 8, 0);
        for (int[] b : new int[][]{lado, cls}) {
            // Only boxes with an active action get the hover highlight.
            g.fill(b[0], by, b[0] + bw, by + 16, inside(b, mx, my) && b[4] > 0 ? 0xFF16202C : PAINEL);
            border(g, b[0], by, bw, 16, BORDA);
        }
        String tl = "⇄ TROCAR DE LADO", tc = "✦ CLASSE E ARMAS";
        tt(g, tl, x + (bw - ttw(tl, 7.5f, false)) / 2f, by + 5, 7.5f, tem ? 0xFFC9D2DB : 0xFF5D6B7A, false);
        tt(g, tc, x + bw + 3 + (bw - ttw(tc, 7.5f, false)) / 2f, by + 5, 7.5f, 0xFFC9D2DB, false);
    }

    /**
     * Index of the map shown in the map panel; -1 forces reselection on the next draw.
     */
    private int mapaSel = -1;

    /**
     * Wider career panel with the rarity name and PV rules; it reads and clamps CarreiraV4 values
     * the same way as carreiraCompacta.
     */
    private void carreira(GuiGraphics g, int x, int y, int w, int h) {
        CarreiraV4.buscarSilencioso();
        g.fill(x, y, x + w, y + h, PAINEL);
        border(g, x, y, w, h, 0xFF1B2633);
        String alvo = CarreiraV4.alvoAtual();
        int cor = alvo == null ? 0xFF3FA9F5 : Catalogo.COR_RAR[Math.max(0, Catalogo.raridade(alvo))];
        g.fill(x, y, x + 2, y + h, cor);
        tt(g, "CARREIRA", x + 8, y + 7, 6, 0xFFFF7A45, false);
        tt(g, "PRÓXIMO ACESSÓRIO", x + 8, y + 16, 7.5f, 0xFFC9D2DB, false);
        if (alvo == null) {
            bt(g, "Escolha o próximo acessório na aba Carreira do launcher. PV guardado: " + ShopData.num(CarreiraV4.pvAtual()) + ".", x + 72, y + 14, 6, 0xFF93A1B0);
            return;
        }
        Catalogo.icone(g, alvo, x + 72, y + 4, 26, 1f);
        // The bar width leaves 104 units on the left for the icon and 110 on the right for the
        // rules text.
        int bx = x + 104, bw = w - 104 - 110;
        String nome = Catalogo.nome(alvo), rar = Catalogo.NOME_RAR[Math.max(0, Catalogo.raridade(alvo))];
        tt(g, nome, bx, y + 6, 10, WHITE, true);
        bt(g, rar, bx + ttw(nome, 10, true) + 5, y + 8, 5.5f, cor);
        long atual = CarreiraV4.pvAtual(), custo = Math.max(1, CarreiraV4.custoAtual());
        String num = ShopData.num(Math.min(atual, custo)) + " / " + ShopData.num(custo) + " PV";
        tt(g, num, bx + bw - ttw(num, 9, true), y + 6, 9, 0xFFFFC629, true);
        g.fill(bx, y + 22, bx + bw, y + 26, 0xFF1B2633);
        g.fill(bx, y + 22, bx + (int) (bw * Math.min(1f, (float) atual / custo)), y + 26, ORANGE);
        bt(g, "Vitória +100 PV • abate +10", x + w - 104, y + 9, 5.5f, 0xFF93A1B0);
        bt(g, "tiro na cabeça +5 • bônus +" + CarreiraV4.bonusAtual() + "%", x + w - 104, y + 18, 5.5f, 0xFF93A1B0);
    }

    /** Chat: abas à esquerda (SALA | GERAL), mensagens e caixa de texto. */
    private void chat(GuiGraphics g, int x, int y, int w, int h, int mx, int my, long agora) {
        g.fill(x, y, x + w, y + h, 0xFF0B121B);
        border(g, x, y, w, h, 0xFF1B2633);
        String[] abas = {"SALA", "GERAL"};
        for (int i = 0; i < abas.length; i++) {
            // The tabs are stacked 17 units apart and carry action 9 with the tab index.
            int[] b = box(x, y + i * 17, 48, 17, 9, i);
            boolean ativo = i == aba;
            if (ativo) { g.fill(x, b[1], x + 48, b[1] + 17, 0xFF16202C); g.fill(x, b[1], x + 2, b[1] + 17, ORANGE); }
            tt(g, abas[i], x + 7, b[1] + 5, 7.5f, ativo ? WHITE : 0xFF93A1B0, true);
        }
        g.fill(x + 48, y, x + 49, y + h, 0xFF1B2633);
        int mx0 = x + 55, mw = w - 61;
        List<String[]> msgs = new ArrayList<>();
        // Message source: the launcher SALA tab uses the state's "chat" array with "nome:" as
        // author, the in-game SALA tab uses CHAT_SALA with no author, and GERAL uses the polled
        // list.
        if (aba == 0 && launcher) {
            JsonObject s = st();
            if (s != null && s.has("chat")) for (JsonElement e : s.getAsJsonArray("chat")) {
                JsonObject m = e.getAsJsonObject();
                msgs.add(new String[]{m.get("nome").getAsString() + ":", m.get("texto").getAsString()});
            }
        } else if (aba == 0) {
            for (String l : CHAT_SALA) msgs.add(new String[]{"", l});
        } else {
            // The general chat is polled only while its tab is drawn.
            pollGeral(agora);
            msgs.addAll(geral);
        }
        // Filled bottom-up from 22 units above the bottom, newest message first, 8 units per
        // wrapped line, until the top margin is reached. Each message's lines go in reverse, so
        // the text still reads top-down.
        int fim = y + h - 22;
        for (int i = msgs.size() - 1; i >= 0 && fim > y + 2; i--) {
            String autor = msgs.get(i)[0], corpo = msgs.get(i)[1];
            List<String> linhas = wrapB(autor.isEmpty() ? corpo : autor + " " + corpo, 6, mw);
            for (int l = linhas.size() - 1; l >= 0 && fim > y + 2; l--) {
                fim -= 8;
                // Only the first wrapped line of a message with an author is tinted, since it
                // holds the author.
                bt(g, linhas.get(l), mx0, fim, 6, l == 0 && !autor.isEmpty() ? 0xFFB97BFF : 0xFFD5DBE1);
            }
        }
        int ty = y + h - 17;
        // Action 10 gives the box focus through the digitando assignment in click.
        box(mx0, ty, mw, 14, 10, 0);
        g.fill(mx0, ty, mx0 + mw, ty + 14, 0xFF080D14);
        border(g, mx0, ty, mw, 14, digitando ? ORANGE : 0xFF3A2418);
        String txt = input.toString();
        if (txt.isEmpty() && !digitando) bt(g, aba == 0 ? "Mensagem para a sala..." : "Mensagem para o chat geral...", mx0 + 4, ty + 4.5f, 6, 0xFF5D6B7A);
        else {
            String exibido = txt;
            while (!exibido.isEmpty() && btw(exibido, 6) > mw - 50) exibido = exibido.substring(1);
            // The cursor blinks with a 500 ms half-period while focused.
            bt(g, exibido + ((agora / 500) % 2 == 0 && digitando ? "_" : ""), mx0 + 4, ty + 4.5f, 6, WHITE);
        }
        int[] env = box(mx0 + mw - 36, ty, 36, 14, 11, 0);
        tt(g, "ENVIAR", env[0] + 4, ty + 4, 7.5f, inside(env, mx, my) ? 0xFFFF7A45 : ORANGE, true);
    }

    /**
     * Throttled to one request every 2000 ms, with one in flight. It asks only for messages after
     * geralUltimo, appends them, raises geralUltimo to the largest id, and trims the list to 40.
     */
    private void pollGeral(long agora) {
        if (geralBuscando || agora - geralEm < 2000) return;
        geralEm = agora;
        geralBuscando = true;
        AccountApi.get("/chat?canal=geral&desde=" + geralUltimo, d -> {
            geralBuscando = false;
            if (d == null || !d.has("mensagens")) return;
            for (JsonElement e : d.getAsJsonArray("mensagens")) {
                JsonObject m = e.getAsJsonObject();
                geralUltimo = Math.max(geralUltimo, m.get("id").getAsLong());
                geral.add(new String[]{m.has("nome") ? m.get("nome").getAsString() : "", m.get("texto").getAsString()});
            }
            while (geral.size() > 40) geral.remove(0);
        });
    }

    private void enviar() {
        // The draft is cleared before sending, even when it is blank.
        String txt = input.toString().trim();
        input.setLength(0);
        if (txt.isEmpty()) return;
        // Launcher lobby chat goes through acao, so the reply also refreshes the lobby state;
        // in-game lobby chat goes to server chat; GERAL posts to /chat/enviar.
        if (aba == 0 && launcher) acao("/sala/chat", "&texto=" + PlayerData.enc(txt));
        else if (aba == 0) {
            ClientPacketListener cl = Minecraft.getInstance().getConnection();
            if (cl != null) cl.sendChat(txt);
        } else AccountApi.post("/chat/enviar", "token=" + PlayerData.enc(AccountApi.token)
            + "&canal=geral&texto=" + PlayerData.enc(txt), d -> {
            if (d != null && d.has("erro")) toast(d.get("erro").getAsString());
            // Resetting the poll time makes the next frame poll at once, so the sent message shows
            // up quickly.
            geralEm = 0;
        });
    }

    @Override
    protected boolean click(int mx, int my, int button) {
        // Only the left button is handled.
        if (button != 0) return false;
        // Walked from the last drawn box, so the topmost box wins on overlap. Boxes with action 0
        // let the click fall through to the boxes beneath.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            int[] b = boxes.get(i);
            if (!inside(b, mx, my) || b[4] == 0) continue;
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f);
            // Any active box other than the text box drops the chat focus.
            digitando = b[4] == 10;
            // In launcher mode, codes 5, 9, 10 and 11 are not handled there and fall through to
            // the switch below; code 10 matches no case and only sets focus.
            if (launcher && cliqueLauncher(b)) return true;
            switch (b[4]) {
                case 1 -> cmd("classe " + CLASSES[b[5]]);
                case 2 -> cmd("minigames sair");
                case 3 -> cmd("minigames sala pronto");
                case 4 -> cmd("minigames sala lado " + b[5]);
                case 5 -> {
                    JsonObject s = st();
                    int n = s != null && s.has("mapas") ? s.getAsJsonArray("mapas").size() : 0;
                    // Wraps both ways: with 3 maps, mapaSel 0 and step -1 gives (0 - 1 + 3) % 3 =
                    // 2.
                    if (n > 0) mapaSel = (mapaSel + b[5] + n) % n;
                }
                case 6 -> {
                    JsonObject s = st();
                    if (s != null && s.has("mapas"))
                        cmd("minigames sala votar " + s.getAsJsonArray("mapas").get(b[5]).getAsJsonObject().get("id").getAsString());
                }
                case 7 -> {
                    JsonObject s = st();
                    // Without "lado" in the state, the side is read from the player's own entry.
                    // The command asks for side 2 when the current side is 1, and side 1
                    // otherwise.
                    int lado = s != null && s.has("lado") ? s.get("lado").getAsInt() : 0;
                    String nick = Minecraft.getInstance().getUser().getName();
                    if (lado == 0 && s != null) for (JsonElement e : s.getAsJsonArray("jogadores"))
                        if (e.getAsJsonObject().get("nome").getAsString().equalsIgnoreCase(nick)) lado = e.getAsJsonObject().get("time").getAsInt();
                    cmd("minigames sala lado " + (lado == 1 ? 2 : 1));
                }
                case 8 -> Minecraft.getInstance().setScreen(new ClassPickScreen());
                case 9 -> aba = b[5];
                case 11 -> enviar();
            }
            return true;
        }
        // A click outside every active box drops the chat focus.
        digitando = false;
        return false;
    }

    /** Ações da sala via API do launcher (sem /comando). Retorna false se o botão é in-game-only. */
    private boolean cliqueLauncher(int[] b) {
        switch (b[4]) {
            case 1 -> { // classe: salva local + servidor
                // Saved locally first, so the /sala/ver call right after sends the new class.
                PlayerData.classe = CLASSES[b[5]];
                PlayerData.action("/arsenal/equipar", "classe=" + CLASSES[b[5]], p -> {});
                acao("/sala/ver", "");
            }
            case 2 -> { sair(); Minecraft.getInstance().setScreen(pai); }
            case 3 -> acao("/sala/pronto", "");
            case 4 -> acao("/sala/lado", "&lado=" + b[5]);
            // A vote re-enters the lobby through /sala/entrar with the lobby's modoId and the
            // chosen map id.
            case 6 -> {
                JsonObject s = st();
                if (s != null && s.has("mapas"))
                    acao("/sala/entrar", "&modo=" + s.get("modoId").getAsString()
                        + "&mapa=" + PlayerData.enc(s.getAsJsonArray("mapas").get(b[5]).getAsJsonObject().get("id").getAsString()));
            }
            case 7 -> {
                JsonObject s = st();
                // Defaults to 1 here, so a missing lado requests side 2.
                int lado = s != null && s.has("lado") ? s.get("lado").getAsInt() : 1;
                acao("/sala/lado", "&lado=" + (lado == 1 ? 2 : 1));
            }
            // In the launcher, class and weapons open the launcher inventory instead of
            // ClassPickScreen.
            case 8 -> { Minecraft.getInstance().setScreen(pai); pai.abrirInventario(); }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int sc, int mods) {
        // GLFW key codes: 256 Escape, 257 Enter, 335 keypad Enter, 259 Backspace, 84 T. Escape
        // here returns to the launcher without calling sair, so the lobby state stays.
        if (launcher && !digitando && key == 256) { Minecraft.getInstance().setScreen(pai); return true; }
        if (digitando) {
            switch (key) {
                case 257, 335 -> enviar();
                // Escape while typing only drops focus; the draft is kept.
                case 256 -> digitando = false;
                case 259 -> { if (input.length() > 0) input.setLength(input.length() - 1); }
                default -> {}
            }
            return true;
        }
        // T or Enter gives the chat focus; only T arms pularT.
        if (key == 84 || key == 257) { digitando = true; pularT = key == 84; return true; }
        return super.keyPressed(key, sc, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!digitando) return super.charTyped(c, mods);
        if (pularT) { pularT = false; if (c == 't' || c == 'T') return true; }
        // Accepts printable characters except '§', up to 160 characters.
        if (c >= 32 && c != '§' && input.length() < 160) input.append(c);
        return true;
    }
}
