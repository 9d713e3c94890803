/*
 * Main launcher menu, redrawn every frame. The JOGAR tab shows a player portrait, three mode cards
 * and a rotating news rail; every other tab hands drawing and clicks to LauncherTabs. A card fires
 * after being pressed and held for HOLD_MS. Card 0 connects straight away, while cards 1 and 2
 * join a matchmaking queue that tick() polls over QueueClient, along with mode status and the
 * account balance. draw() rebuilds the hit boxes that click() later tests, and connecting first
 * fetches a ticket from AccountApi before opening ConnectScreen.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class LauncherScreen extends LauncherBase {
    /**
     * Hold time in milliseconds, measured from holdStart. With chimes every 250 ms, a full hold
     * plays steps 1 through 6.
     */
    private static final long HOLD_MS = 1500;
    /**
     * A label's index is the tab id stored in `tab` and in the fifth slot of each tab box. openTab
     * clamps requests to 0..4.
     */
    private static final String[] TABS = {"JOGAR", "LOJA", "ARSENAL", "PERFIL", "RANKING"};

    /**
     * `color` is a 24-bit RGB value that renderCard ORs with an alpha byte. `art` is the resource
     * drawn when no cover file exists.
     */
    private record Mode(String name, String tag, String info, String action, int color, String art) {}

    /**
     * Order matters: the index is the card index everywhere. connectNow names the server entry
     * from MODES[card].name, and modeId maps card 1 to tdm.
     */
    private static final Mode[] MODES = {
            new Mode("DAYZ", "MUNDO ABERTO • PVP", "Chernarus • Saqueie e extraia", "Entrar", 0x3E6E4A, "tacz:gun/hud/ak47"),
            new Mode("TEAM DEATHMATCH", "5 V 5 • EM TESTE", "Mapa rotativo • 10 min", "Procurar partida", 0x7A3B32, "tacz:gun/hud/m4a1"),
            new Mode("FFA", "TODOS CONTRA TODOS", "Mapa rotativo • 8 min", "Procurar partida", 0x2F5A7A, "tacz:gun/hud/deagle")
    };

    /**
     * A slide uses `color` and `art` the same way Mode does. Its position in NEWS is the slide
     * index that newsLink and the banner lookup key on.
     */
    private record News(String tag, String title, String desc, int color, String art) {}

    private static final News[] NEWS = {
            new News("TEMPORADA 1", "Chernarus está aberto", "Saqueie, sobreviva e chegue à extração antes que te encontrem.", 0x3E6E4A, "tacz:gun/hud/hk416d"),
            new News("EM TESTE", "Team Deathmatch e FFA", "Partidas rápidas com mapa rotativo. Recompensas vão direto para sua conta.", 0x7A3B32, "tacz:gun/hud/scar_l"),
            new News("LOJA", "Pacotes de Cash", "De 400 a 22.500 Cash em loja.arbormc.example.", 0x8C6A1E, "tacz:gun/hud/deagle_golden"),
            new News("COMUNIDADE", "discord.arbormc.example", "Avisos, eventos, suporte e sorteios da equipe.", 0x3F5FA0, "tacz:gun/hud/ai_awp")
    };

    /**
     * The constructor picks one line at random and keeps it for the life of the screen.
     */
    private static final String[] QUOTES = {
            "Bora pra mais uma?", "Hoje é dia de extrair com a mochila cheia.",
            "Quem atira primeiro volta pro abrigo.", "Chernarus não perdoa os distraídos.",
            "Uma partida rápida antes de dormir?", "Munição nunca é demais.",
            "O Saint-14 tem um kit novo esperando.", "A Tyra achou um engrama estranho...",
            "Jogue em esquadrão, volte com vida.", "Mapa novo na rotação. Vai encarar?"
    };

    /**
     * Ticked from tick(); its connections are dropped in removed().
     */
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    /**
     * Both are created once in init. `fps` supplies the fallback status for cards 1 and 2 alike.
     */
    private ServerData dayz, fps;
    /**
     * One {x, y, w, h} box per mode card. They are rebuilt on each JOGAR frame and set to null
     * while another tab is shown.
     */
    private final int[][] cards = new int[3][];
    /**
     * Each box is {x, y, w, h, tabIndex}. The list is cleared and refilled on every draw, and
     * click reads the fifth slot.
     */
    private final List<int[]> tabBoxes = new ArrayList<>();
    /**
     * Each box is {x, y, w, h, labelIndex}, and click switches on labelIndex to choose the footer
     * action.
     */
    private final List<int[]> footer = new ArrayList<>();
    /**
     * Written during draw and read by click, so a click is tested against the layout of the last
     * frame drawn.
     */
    private int[] gearBox, switchBox;
    private int[] prevBox, nextBox, newsBox;

    /**
     * Index of the card being held, or -1. It is set on press and cleared by release, by the
     * cursor leaving the card, or when the hold completes.
     */
    private int holding = -1;
    private long holdStart;
    /**
     * Last 250 ms step that played a chime. A press resets it to 0, so the first chime comes at
     * step 1.
     */
    private int lastTickSound;
    /**
     * Zero until init's one-time setup runs. After that it is the origin for the portrait
     * animation.
     */
    private long openedAt;
    /**
     * Current news slide and the time it appeared. The rail advances after 7000 ms, or at once
     * when an arrow is clicked.
     */
    private int slide;
    private long slideAt;
    private String quote;
    private int tab;             // 0 = JOGAR
    /**
     * Cleaned match-summary lines. While this is non-null, the result overlay covers the screen
     * and swallows clicks.
     */
    private String[] result;
    /**
     * Rebuilt by button() on each drawResult call and tested by click.
     */
    private int[] resultBox;

    /** Resultado da partida. Mostra a cartela de recompensas na hora. */
    void showResult(String[] summary) {
        // Remove os códigos de cor e guarda só as linhas a partir de "PARTIDA ENCERRADA", sem repetir.
        List<String> lines = new ArrayList<>();
        // Flips once the header line appears and never resets, so every later line is a candidate.
        boolean seen = false;
        for (String line : summary) {
            // Removes each section sign together with the character after it. For example,
            // "§6§lPARTIDA ENCERRADA " becomes "PARTIDA ENCERRADA".
            String clean = line.replaceAll("§.", "").trim();
            if (clean.contains("PARTIDA ENCERRADA")) { seen = true; }
            // Skips blank lines and lines already kept. Only lines from the header onward are
            // kept, the header included.
            if (seen && !clean.isBlank() && !lines.contains(clean)) lines.add(clean);
        }
        // When no header is found, the list stays empty and no overlay appears.
        result = lines.isEmpty() ? null : lines.toArray(new String[0]);
    }
    /**
     * A field initializer, so it runs before the constructor body even though it is declared after
     * showResult.
     */
    private final LauncherTabs tabs = new LauncherTabs(this);

    public LauncherScreen() {
        // Math.random() is in [0, 1), so the index lands in 0..9.
        quote = QUOTES[(int) (Math.random() * QUOTES.length)];
    }

    /**
     * Card to queue for on the next init, or -1. init consumes it and resets it.
     */
    private int pendingQueue = -1;

    /** Entra na fila assim que a tela abrir. */
    void queueOnOpen(int card) { pendingQueue = card; }

    /** Troca para a aba (0 JOGAR, 1 LOJA, 2 ARSENAL, 3 PERFIL, 4 RANKING). */
    void openTab(int t) { tab = Math.max(0, Math.min(TABS.length - 1, t)); }

    /** Abre a LOJA na sub-aba CASH. */
    void openCash() {
        // Switches to tab 1 (LOJA) first, then asks LauncherTabs to select its cash section.
        openTab(1);
        tabs.cash();
    }

    /** Classe e armas: o ARSENAL. */
    void abrirInventario() { openTab(2); }

    /** Toast para as telas que voltam a este launcher (sala). */
    void toastPub(String message) { toast(message); }

    /** Sala pronta: conecta na partida (1 = TDM, 2 = FFA) com um ingresso novo. */
    void iniciarPartida(int card) { connect(card); }

    /**
     * Set only by iniciarTreino. connectNow reads it to retitle the loading overlay and then
     * clears it; startQueue clears it too.
     */
    private boolean treino;

    /** CAMPO DE TREINO: entra no servidor de minigames, sem fila, para testar o que está equipado. */
    void iniciarTreino() {
        treino = true;
        // Card 1 makes connect request an "fps" ticket and connectNow pick enderecoTdm as the
        // host.
        connect(1);
    }

    /** Mostra um aviso curto; mensagens longas são cortadas em 70 caracteres. */
    void notice(String message) {
        // A 100-character message becomes its first 70 characters plus "...", 73 in all.
        toast(message.length() > 70 ? message.substring(0, 70) + "..." : message);
    }

    @Override
    protected void init() {
        // Turns vanilla mode off. The footer's Minecraft entry is what turns it back on.
        ClientUi.vanillaMode = false;
        // Fila pedida antes da tela abrir.
        if (pendingQueue >= 0) {
            int card = pendingQueue;
            pendingQueue = -1;
            startQueue(card);
        }
        // Later init calls stop here. Server entries, pings, the slide timer and openedAt survive
        // them.
        if (openedAt != 0) return; // já inicializada
        openedAt = Util.getMillis();
        slideAt = openedAt;
        // Both entries are built from config addresses. The second uses the TDM address and stands
        // in for cards 1 and 2.
        dayz = new ServerData("DayZ", LauncherConfig.get().enderecoDayz, ServerData.Type.OTHER);
        fps = new ServerData("FPS", LauncherConfig.get().enderecoTdm, ServerData.Type.OTHER);
        for (ServerData data : new ServerData[]{dayz, fps}) {
            // Each ping is submitted to the background executor rather than run inside init.
            Util.backgroundExecutor().execute(() -> {
                try {
                    pinger.pingServer(data, () -> {}, () -> {});
                } catch (Exception e) {
                    // Setting ping to -1 makes online() false and status() report "Servidor
                    // offline" instead of "Verificando servidor...".
                    data.ping = -1L; // sem status real, assume offline
                }
            });
        }
    }

    @Override
    public void tick() {
        // Advances the pinger's connections, then the queue and status polling.
        pinger.tick();
        tickQueue();
    }

    // --- Fila dos minigames ---
    private int queueCard = -1; // -1 = não enfileirado
    /**
     * Start time for the mm:ss timer on the queue overlay. startQueue resets it, including on a
     * rejoin.
     */
    private long queueStart;
    /**
     * All three start at 0, so the first tickQueue fires the status and balance requests
     * immediately.
     */
    private long lastPoll, lastStatus, lastMe;
    /**
     * True while a queue request awaits its reply. tickQueue won't send /fila/ver while it is set,
     * so polls never overlap.
     */
    private boolean polling;
    private String queueInfo = "Entrando na fila...";
    /**
     * Indexed by card number. Row 0 is never written, because the status loop covers cards 1 and 2
     * only.
     */
    private final int[][] modeStatus = new int[3][2]; // [modo] = {emPartida, naFila}
    /**
     * True only after the last /status reply carried a "tdm" object. Otherwise cards 1 and 2 fall
     * back to the ping status text.
     */
    private boolean statusOk;

    private static String modeId(int card) {
        // Any card other than 1 maps to "ffa".
        return card == 1 ? "tdm" : "ffa"; // 1 = tdm, demais = ffa
    }

    private void startQueue(int card) {
        // Clears the training flag before queueing.
        treino = false; // a fila é partida, não treino
        queueCard = card;
        queueStart = Util.getMillis();
        queueInfo = "Entrando na fila...";
        // With lastPoll at 0, the first /fila/ver goes out on the first tick after the join reply
        // clears `polling`.
        lastPoll = 0;
        polling = true;
        QueueClient.get("/fila/entrar?modo=" + modeId(card), this::onQueue);
    }

    private void cancelQueue() {
        // Does nothing when not queued.
        if (queueCard < 0) return;
        // Cleared before the leave request, so a late onQueue reply sees -1 and returns early.
        queueCard = -1;
        QueueClient.get("/fila/sair", o -> {});
        play(SoundEvents.UI_BUTTON_CLICK.value(), 0.8F, 0.5F);
        toast("Você saiu da fila.");
    }

    private void onQueue(JsonObject obj) {
        // Cleared first, so even a reply that gets ignored reopens the poll gate.
        polling = false;
        if (queueCard < 0) return; // cancelada enquanto aguardava
        // A missing reply keeps the player queued and only changes the status line. Polling
        // carries on.
        if (obj == null) { queueInfo = "Sem resposta do servidor de minigames..."; return; }
        // A server error drops the queue locally and shows the message as a toast.
        if (obj.has("erro")) {
            toast(obj.get("erro").getAsString());
            queueCard = -1;
            return;
        }
        // A reply with no "estado" becomes "", which matches no branch and changes nothing.
        String state = obj.has("estado") ? obj.get("estado").getAsString() : "";
        if (state.equals("pronto")) {
            // Captures the card before clearing it, since connect needs the index.
            int card = queueCard;
            queueCard = -1;
            play(SoundEvents.PLAYER_LEVELUP, 1.2F, 0.6F);
            connect(card); // partida achada: conecta
        } else if (state.equals("fila")) {
            // For example, jogadores 3 and minimo 10 display "3 / 10 jogadores para começar".
            queueInfo = obj.get("jogadores").getAsInt() + " / " + obj.get("minimo").getAsInt()
                    + " jogadores para começar";
        } else if (state.equals("fora")) {
            // "fora" rejoins the same mode, which resets the timer and the status line.
            startQueue(queueCard); // caiu da fila; reentra
        }
    }

    private void tickQueue() {
        long now = Util.getMillis();
        // Consulta a fila a cada 2s
        if (queueCard >= 0 && !polling && now - lastPoll > 2000) {
            lastPoll = now;
            polling = true;
            QueueClient.get("/fila/ver", this::onQueue);
        }
        // Saldo/nível frescos da conta, a cada 15s
        if (now - lastMe > 15_000 && AccountApi.loggedIn()) {
            lastMe = now;
            AccountApi.me(LauncherScreen::aplicarMe);
        }
        // Status dos modos, a cada 5s
        if (now - lastStatus > 5000) {
            lastStatus = now;
            QueueClient.get("/status", o -> {
                // Counts are read only when the reply has a "tdm" key. Otherwise the previous
                // counts stay and statusOk hides them.
                statusOk = o != null && o.has("tdm");
                if (!statusOk) return;
                for (int card = 1; card <= 2; card++) {
                    JsonObject mode = o.getAsJsonObject(modeId(card));
                    modeStatus[card][0] = mode.get("emPartida").getAsInt();
                    modeStatus[card][1] = mode.get("naFila").getAsInt();
                }
            });
        }
    }

    /** Aplica a resposta do /me (saldo e nível); sem resposta ou sem saldo, nada muda. */
    static void aplicarMe(JsonObject o) {
        // Only the "coins" key is checked. "cash" and "nivel" are then read without a check.
        if (o == null || !o.has("coins")) return;
        LauncherConfig c = LauncherConfig.get();
        c.coins = o.get("coins").getAsString();
        c.cash = o.get("cash").getAsString();
        c.nivel = o.get("nivel").getAsInt();
    }

    /** Atualiza o saldo agora, sem esperar os 15s (ex.: pagamento aprovado). */
    static void saldoAgora() {
        // Same request and handler as the 15 s poll, sent immediately. tickQueue's timer is left
        // alone.
        if (AccountApi.loggedIn()) AccountApi.me(LauncherScreen::aplicarMe);
    }

    @Override
    public void removed() {
        // Releases the pinger's connections when the screen is closed.
        pinger.removeAll();
    }

    @Override
    protected void draw(GuiGraphics graphics, int mouseX, int mouseY, float a) {
        Minecraft mc = Minecraft.getInstance();
        LauncherConfig config = LauncherConfig.get();
        String name = mc.getUser().getName();
        // Milliseconds divided by 50 gives game ticks; for example, 3000 ms open gives 60.
        float open = (Util.getMillis() - openedAt) / 50f; // ticks desde a abertura

        // --- Navbar ---
        int navH = 28;
        graphics.fill(0, 0, vw, navH, 0xD906090D);
        graphics.fill(0, navH, vw, navH + 1, 0x26A9C3DD);
        text(graphics, "ARBOR", 14, 10, 1.15F, 0xFFFFC83D, true, false);
        // "MC" starts where "ARBOR" ends at the same scale, so the two read as one word.
        text(graphics, "MC", 14 + width("ARBOR", 1.15F, true), 10, 1.15F, 0xFFFFFFFF, true, false);

        // Labels are laid out from x = 100. Each box starts 6 px left of its label and is 12 px
        // wider than it, and the next label starts tw + 14 further on.
        tabBoxes.clear();
        int tx = 100;
        for (int i = 0; i < TABS.length; i++) {
            int tw = width(TABS[i], 0.85F, true);
            // The fifth element is the tab index click() switches to.
            int[] box = {tx - 6, 0, tw + 12, navH, i};
            boolean sel = i == tab;
            boolean hov = inside(box, mouseX, mouseY);
            text(graphics, TABS[i], tx, 11, 0.85F,
                    sel ? 0xFFFFFFFF : (hov ? 0xFFFFFFFF : 0xFFA9B6C3), true, false);
            if (sel) graphics.fill(tx - 6, navH - 2, tx + tw + 6, navH, 0xFFFFC83D);
            tabBoxes.add(box);
            tx += tw + 14;
        }

        // Engrenagem -> opções, trocar conta, jogador/saldo
        int r = vw - 14;
        // The right-side items are placed right to left; `r` moves left past each one.
        gearBox = new int[]{r - 12, 8, 12, 12};
        text(graphics, "\u2699", r - 11, 8, 1.3F, inside(gearBox, mouseX, mouseY) ? 0xFFFFE08A : 0xFFA9B6C3, false, false);
        r -= 22;
        PlayerFaceRenderer.draw(graphics, PlayerPreview.skin(name), r - 16, 6, 16);
        border(graphics, r - 17, 5, 18, 18, 0xFFFFC83D);
        r -= 22;
        // infoW is the wider of the name and the level line, so both lines share the left edge r -
        // infoW.
        int infoW = Math.max(width(name, 0.85F, true),
                width("Nível " + config.nivel + " • Trocar conta", 0.6F, false));
        text(graphics, name, r - infoW, 6, 0.85F, 0xFFFFFFFF, true, false);
        String nivelTxt = "Nível " + config.nivel + " • ";
        text(graphics, nivelTxt, r - infoW, 16, 0.6F, 0xFFA9B6C3, false, false);
        // The switch-account box covers only "Trocar conta", starting right after the level
        // prefix.
        int swX = (r - infoW) + width(nivelTxt, 0.6F, false);
        switchBox = new int[]{swX, 15, width("Trocar conta", 0.6F, false), 7};
        text(graphics, "Trocar conta", swX, 16, 0.6F,
                inside(switchBox, mouseX, mouseY) ? 0xFFFFFFFF : 0xFFFFE08A, false, false);
        r -= infoW + 10;
        graphics.fill(r, 7, r + 1, 21, 0x33A9C3DD);
        r -= 8;
        // Saldos ao vivo: Coins em CIMA de Cash
        String coinsTxt = config.coins + " Coins";
        String cashTxt = config.cash + " Cash";
        int saldoW = Math.max(width(coinsTxt, 0.75F, true), width(cashTxt, 0.75F, true));
        // Each balance line is right-aligned to `r` on its own, with coins on top and cash below.
        text(graphics, coinsTxt, r - width(coinsTxt, 0.75F, true), 6, 0.75F, 0xFFFFC83D, true, false);
        text(graphics, cashTxt, r - width(cashTxt, 0.75F, true), 16, 0.75F, 0xFF6FD3FF, true, false);

        // --- Layout ---
        int heroW = 150, m = 14;
        // bottomY is the footer baseline. Content areas end 8 px above it.
        int bodyY = navH + 12, bottomY = vh - 15;
        // Outras abas: o conteúdo é desenhado por LauncherTabs (sem cards/notícias)
        if (tab != 0) {
            // Card and arrow boxes are nulled while another tab is shown.
            cards[0] = cards[1] = cards[2] = null;
            nextBox = prevBox = null;
            // Gets the full area under the navbar: width vw - 28, height bottomY - 8 - bodyY.
            tabs.draw(graphics, tab, m, bodyY, vw - m * 2, bottomY - 8 - bodyY, mouseX, mouseY);
            drawFooter(graphics, mouseX, mouseY, bottomY);
            // The result overlay is drawn on every tab, after that tab's content.
            if (result != null) drawResult(graphics, mouseX, mouseY);
            return;
        }
        int heroH = bottomY - 8 - bodyY;
        graphics.fill(m, bodyY, m + heroW - 8, bodyY + heroH, 0xB8080B0F);
        graphics.fillGradient(m + 1, bodyY + 1, m + heroW - 9, bodyY + heroH - 1, 0, 0x30FFC83D);
        border(graphics, m, bodyY, heroW - 8, heroH, 0x40A9C3DD);

        // Personagem (retrato animado do próprio jogador)
        int heroFoot = 44;
        // The scale is the smaller of the width-based and height-based limits. The yaw swings 20 ±
        // 12 with sin(open * 0.01), a cycle of about 628 ticks.
        PlayerPreview.draw(graphics, name,
                m + (heroW - 8) / 2f, bodyY + heroH - heroFoot - 6,
                Math.min((heroW - 8) * 0.42f, (heroH - heroFoot - 24) / 2.05f),
                20f + (float) Math.sin(open * 0.01) * 12f, open);

        int ty = bodyY + heroH - heroFoot + 4;
        text(graphics, name.toUpperCase(), m + 8, ty, 1.05F, 0xFFFFFFFF, true, true);
        text(graphics, "Nível " + config.nivel + " • Sobrevivente", m + 8, ty + 12, 0.7F, 0xFFA9B6C3, false, false);
        // The pixel budget is divided by the 0.65 scale because the quote is measured unscaled but
        // drawn scaled.
        text(graphics, font.plainSubstrByWidth("\"" + quote + "\"", (int) ((heroW - 16) / 0.65F)),
                m + 8, ty + 22, 0.65F, 0xFFD0D6DC, false, false);

        // Cards de modo (+ progresso de segurar) e rail de notícias
        int rx = heroW + 10, gw = vw - rx - m;
        int cardsY = bodyY;
        // The news rail is at least 78 px tall, or 30% of the body height if that is more.
        int railH = Math.max(78, (int) ((vh - bodyY) * 0.3f));
        int cardsH = bottomY - 8 - railH - 10 - cardsY;
        // Card widths: for gw = 356, cardW = 340 / 3.4 = 100, so the first card is 140 wide, the
        // second 100, and the last takes the remaining 100.
        int gap = 8, cardW = (int) ((gw - gap * 2) / 3.4f);
        int cx = rx;
        int hover = -1;
        for (int i = 0; i < 3; i++) {
            int w = i == 0 ? (int) (cardW * 1.4f) : cardW;
            if (i == 2) w = rx + gw - cx; // último fecha a linha
            cards[i] = new int[]{cx, cardsY, w, cardsH};
            // Boxes sit side by side with gaps, so at most one can be under the cursor.
            if (inside(cards[i], mouseX, mouseY)) hover = i;
            cx += w + gap;
        }
        for (int i = 0; i < 3; i++) renderCard(graphics, i, i == hover);

        // --- Rail de notícias ---
        renderNews(graphics, rx, bottomY - 8 - railH, gw, railH, mouseX, mouseY);

        // --- Rodapé ---
        drawFooter(graphics, mouseX, mouseY, bottomY);

        // Called from draw with this frame's hover, so holds progress only while the JOGAR tab is
        // drawn; the other tabs return before this line.
        tickHold(hover);

        // Tela de resultado da partida: por último, cobre toda a interface
        if (result != null) drawResult(graphics, mouseX, mouseY);
    }

    /** Patentes da carreira: patente atual, barra de XP e a página da grade (90 patentes) onde ela está;
     *  as já alcançadas acesas, a atual em destaque. */
    void drawCareerRanks(GuiGraphics g, int mx, int my, int x, int y, int w, int h) {
        // Refreshes player data before reading the rank, XP and progress.
        PlayerData.refresh(false);
        int atual = Patentes.clamp(PlayerData.patente);
        tt(g, "PATENTE " + atual + " • " + Patentes.nome(atual).toUpperCase(), x + 6, y + 6, 9, 0xFFFFFFFF, true);
        String xp = atual >= Patentes.MAX ? "PATENTE MÁXIMA"
                : ShopData.num(PlayerData.xp) + " / " + ShopData.num(PlayerData.xpProxima) + " XP";
        bt(g, xp, x + w - 6 - btw(xp, 6), y + 8, 6, 0xFFFFC629);
        bar(g, x + 6, y + 19, w - 12, PlayerData.progress(), 0xFFFF5A1F);
        // At least one column, about 60 px each with 4 px gaps. Each cell is 44 px tall.
        int cols = Math.max(1, (w - 8) / 60), cw = (w - 12 - (cols - 1) * 4) / cols, ch = 44;
        // Per-page count is columns times rows. For example, 5 columns by 3 rows gives 15.
        int porPagina = cols * Math.max(1, (h - 28) / (ch + 4));
        // Rounds down to the start of the page holding the current rank. With 15 per page, rank 17
        // gives (16 / 15) * 15 = 15, so ranks 16..30 are shown.
        int inicio = (atual - 1) / porPagina * porPagina;
        // Stops at Patentes.MAX, so the last page can be partly empty.
        for (int i = 0; i < porPagina && inicio + i < Patentes.MAX; i++) {
            int n = inicio + i + 1, cx = x + 6 + i % cols * (cw + 4), cy = y + 26 + i / cols * (ch + 4);
            boolean feita = n <= atual, hov = inside(new int[]{cx, cy, cw, ch}, mx, my);
            g.fill(cx, cy, cx + cw, cy + ch, n == atual ? 0xE62A160A : 0xD9141C26);
            border(g, cx, cy, cw, ch, n == atual ? 0xFFFF5A1F : hov ? 0x66FFFFFF : 0x1FFFFFFF);
            // Draws the rank number when icone reports it drew nothing.
            if (!Patentes.icone(g, n, cx + (cw - 20) / 2, cy + 3, 20))
                tt(g, String.valueOf(n), cx + (cw - ttw(String.valueOf(n), 10, true)) / 2f, cy + 8, 10, feita ? 0xFFFF7A45 : 0xFF5F6D7C, true);
            String nome = fitB(Patentes.nome(n), 5, cw - 4);
            bt(g, nome, cx + (cw - btw(nome, 5)) / 2f, cy + 26, 5, feita ? 0xFFE8EDF2 : 0xFF5F6D7C);
            // Hovering an unreached rank shows the XP still needed. Patentes.XP is indexed n - 1
            // because ranks start at 1.
            String req = hov && !feita ? "faltam " + ShopData.num(Patentes.XP[n - 1] - PlayerData.xp)
                    : ShopData.num(Patentes.XP[n - 1]) + " XP";
            bt(g, req, cx + (cw - btw(req, 4.5f)) / 2f, cy + 34, 4.5f, feita ? 0xFFFFC629 : 0xFF93A1B0);
        }
    }

    /** Cartela de recompensas da última partida. */
    private void drawResult(GuiGraphics graphics, int mouseX, int mouseY) {
        // Fica acima de tudo que já foi desenhado
        graphics.pose().pushPose();
        // Moves the overlay forward in z so it draws over everything already on screen.
        graphics.pose().translate(0, 0, 400);
        graphics.fill(0, 0, vw, vh, 0xA0000000);
        // Height grows with the line count; 4 lines give 40 + 52 + 26 = 118.
        int pw = 260, ph = 40 + result.length * 13 + 26;
        int px = (vw - pw) / 2, py = (vh - ph) / 2;
        graphics.fill(px, py, px + pw, py + ph, 0xF00A0E13);
        graphics.fill(px, py, px + pw, py + 2, 0xFFFFC83D);
        border(graphics, px, py, pw, ph, 0x60A9C3DD);
        int ty = py + 14;
        for (int i = 0; i < result.length; i++) {
            // The first line is the 1.6× bold header and takes 20 px. Each other line takes 13.
            float s = i == 0 ? 1.6F : 0.9F;
            String line = result[i];
            text(graphics, line, px + (pw - width(line, s, i == 0)) / 2f, ty, s,
                    i == 0 ? 0xFFFFC83D : 0xFFE6ECF2, i == 0, false);
            ty += i == 0 ? 20 : 13;
        }
        // The button's box is stored so click can dismiss the overlay.
        resultBox = button(graphics, "CONTINUAR", px + pw / 2 - 60, py + ph - 26, 120, 18, true, mouseX, mouseY);
        graphics.pose().popPose();
    }

    private void drawFooter(GuiGraphics graphics, int mouseX, int mouseY, int footerY) {
        footer.clear();
        // Index order matches the switch in click: 0 and 1 go to LauncherLoginScreen.footerAction,
        // 2 goes to the title screen, anything else stops the game.
        String[] labels = {"Discord", "Suporte", "Minecraft", "Sair"};
        int fx = 16;
        for (int i = 0; i < labels.length; i++) {
            int fw = width(labels[i], 0.75F, false);
            // Each box starts 1 px above the text and is 9 px tall, roughly the scaled text
            // height.
            int[] box = {fx, footerY - 1, fw, 9, i};
            text(graphics, labels[i], fx, footerY, 0.75F, inside(box, mouseX, mouseY) ? 0xFFFFE08A : 0xFFA9B6C3, false, false);
            footer.add(box);
            fx += fw + 12;
        }
        String app = "[Segure] Entrar  •  Modo de teste";
        text(graphics, app, vw - 14 - width(app, 0.75F, false), footerY, 0.75F, 0xFFA9B6C3, false, false);
    }

    private void renderCard(GuiGraphics graphics, int index, boolean hover) {
        Mode mode = MODES[index];
        int x = cards[index][0], y = cards[index][1], w = cards[index][2], h = cards[index][3];
        // borda, base e brilho da cor do modo
        graphics.fill(x, y, x + w, y + h, 0xE0080B0F);
        // Alpha is 0x80 on hover and 0x55 otherwise, ORed onto the mode color. For example,
        // 0x3E6E4A on hover becomes 0x803E6E4A.
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, ((hover ? 0x80 : 0x55) << 24) | mode.color);

        // Arte do modo; sem arquivo, desenha a arma
        int pvH = (int) (h * 0.48f);
        // Looks for a cover image named after the mode. Without one, the mode's weapon art is
        // drawn in the upper half.
        String art = Splash.file("modos", index == 0 ? "dayz" : index == 1 ? "tdm" : "ffa");
        if (art != null) {
            Splash.drawCover(graphics, art, x + 1, y + 1, w - 2, h - 2);
        } else {
            Splash.draw(graphics, mode.art, x + 12, y + 14, w - 24, pvH - 10);
        }
        // A vertical gradient from transparent to nearly opaque, starting a third of the way down,
        // keeps the text below readable.
        graphics.fillGradient(x + 1, y + h / 3, x + w - 1, y + h - 1, 0x060A0F, 0xF2060A0F);

        // Progresso de segurar
        if (holding == index) {
            // Hold progress from 0 to 1. For example, 750 ms gives 0.5.
            float p = Math.min(1.0F, (Util.getMillis() - holdStart) / (float) HOLD_MS);
            int sw = (int) (w * p);
            // The tint fills from the bottom up as p grows, and a white bar along the bottom edge
            // grows to w * p.
            graphics.fill(x + 1, y + h - 1 - (int) ((h - 2) * p), x + w - 1, y + h - 1, 0x45000000 | mode.color);
            graphics.fill(x, y + h - 2, x + sw, y + h, 0xFFFFFFFF);
        }
        border(graphics, x, y, w, h, hover ? 0xFFFFC83D : 0x40A9C3DD);
        // Status ao vivo por servidor: DayZ pelo ping; modos FPS ainda em teste.
        if (index == 0) {
            String st = statusOnline() ? "ONLINE" : "OFFLINE";
            text(graphics, st, x + w - 8 - width(st, 0.7F, true), y + 7, 0.7F,
                    statusOnline() ? 0xFF7CE38B : 0xFFFF8A95, true, false);
        } else {
            String st = online(fps) ? "EM TESTE" : "OFFLINE";
            text(graphics, st, x + w - 8 - width(st, 0.7F, true), y + 7, 0.7F,
                    online(fps) ? 0xFFFFE08A : 0xFFFF8A95, true, false);
        }

        float scale = index == 0 ? 2.0F : 1.35F;
        while (width(mode.name, scale, true) > w - 16 && scale > 0.8F) scale -= 0.05F;
        int infoY = y + h - 58;
        text(graphics, mode.tag, x + 8, infoY, 0.7F, 0xFFFFC83D, true, false);
        text(graphics, mode.name, x + 8, infoY + 8, scale, 0xFFFFFFFF, true, true);
        // The description sits below the scaled title, whose height is about 9 * scale.
        int descY = infoY + 10 + (int) (9 * scale);
        text(graphics, font.plainSubstrByWidth(mode.info, (int) ((w - 16) / 0.75F)), x + 8, descY, 0.75F, 0xFFD0D6DC, false, false);
        ServerData data = index == 0 ? dayz : fps;
        // Cards 1 and 2 show queue-server counts when statusOk is true, and otherwise the ping
        // text from the shared `fps` entry.
        text(graphics, index == 0 ? status(data, " jogadores online")
                        : (statusOk ? modeStatus[index][0] + " em partida • " + modeStatus[index][1] + " na fila"
                        : status(data, " no servidor de teste")),
                x + 8, descY + 9, 0.75F, ((index == 0 ? online(data) : statusOk) ? 0xFF7CE38B : 0xFFA9B6C3), false, false);

        // Fila: card vira overlay de espera (clicar de novo cancela)
        if (queueCard == index) {
            // Dark overlay over the whole card while it is the queued one. Clicking it again
            // cancels the queue.
            graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xC8060A0F);
            border(graphics, x, y, w, h, 0xFFFFC83D);
            long sec = (Util.getMillis() - queueStart) / 1000;
            // For example, 75 s renders as "01:15".
            String timer = String.format("%02d:%02d", sec / 60, sec % 60);
            float qy = y + h / 2f - 26;
            text(graphics, "PROCURANDO PARTIDA", x + (w - width("PROCURANDO PARTIDA", 0.85F, true)) / 2f, qy,
                    0.85F, 0xFFFFC83D, true, false);
            text(graphics, timer, x + (w - width(timer, 2.2F, true)) / 2f, qy + 12, 2.2F, 0xFFFFFFFF, true, true);
            String info = font.plainSubstrByWidth(queueInfo, (int) ((w - 12) / 0.7F));
            text(graphics, info, x + (w - width(info, 0.7F, false)) / 2f, qy + 36, 0.7F, 0xFFA9B6C3, false, false);
            // Bolinhas de progresso animadas
            int frame = (int) ((Util.getMillis() / 300) % 4);
            // frame cycles 0..3 every 300 ms and lights the first `frame` dots, so the three dots
            // fill and then reset.
            for (int i = 0; i < 3; i++) {
                graphics.fill((int) (x + w / 2f - 13 + i * 10), (int) qy + 48,
                        (int) (x + w / 2f - 9 + i * 10), (int) qy + 52, i < frame ? 0xFFFFC83D : 0x40FFFFFF);
            }
            text(graphics, "[Clique] Cancelar", x + w - 8 - width("[Clique] Cancelar", 0.75F, false), y + h - 11,
                    0.75F, 0xFFFF8A95, false, false);
        } else {
            // Shows "ENTRANDO..." while this card is held, and the hold hint otherwise.
            String action = holding == index ? "ENTRANDO..." : "[Segure] " + mode.action;
            text(graphics, action, x + w - 8 - width(action, 0.75F, false), y + h - 11, 0.75F, 0xFFFFE08A, false, false);
        }
    }

    /**
     * Online needs both a player count and a ping of zero or more. A ping of -1 means the ping
     * attempt failed.
     */
    private static boolean online(ServerData data) {
        // ping >= 0 = handshake respondeu de verdade; -1 = inalcançável
        return data != null && data.players != null && data.ping >= 0L;
    }

    private static String status(ServerData data, String suffix) {
        // "Verificando" means no player data has arrived and the ping has not been marked -1.
        if (data == null || (data.players == null && data.ping >= 0L)) return "Verificando servidor...";
        if (!online(data)) return "Servidor offline";
        return data.players.online() + " / " + data.players.max() + suffix;
    }

    private boolean statusOnline() {
        // Same test as online(dayz).
        return dayz != null && dayz.players != null && dayz.ping >= 0L;
    }

    private String dayzStatus() {
        // Same outcome as status(dayz, " jogadores online").
        if (dayz == null || (dayz.players == null && dayz.ping >= 0L)) return "Verificando servidor...";
        if (!statusOnline()) return "Servidor offline";
        return dayz.players.online() + " / " + dayz.players.max() + " jogadores online";
    }

    private String newsLink() {
        // Depends only on the slide index. Callers check maintenance themselves.
        return switch (slide) {
            case 2 -> "https://loja.arbormc.example";
            case 3 -> LauncherConfig.get().discord;
            default -> null; // as outras são só um aviso, sem link
        };
    }

    private void renderNews(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        long now = Util.getMillis();
        // Advances the slide after 7000 ms and wraps from the last entry back to 0.
        if (now - slideAt > 7000) {
            slide = (slide + 1) % NEWS.length;
            slideAt = now;
        }
        // Em manutenção, o card troca para um aviso de manutenção (sem botão/link)
        News n = AccountApi.maintenance
                ? new News("MANUTENÇÃO", "Servidor em manutenção",
                AccountApi.maintenanceReason.isEmpty() ? "Voltamos em breve. Acompanhe no Discord." : AccountApi.maintenanceReason,
                0x8A2A2A, "tacz:gun/hud/ak47") : NEWS[slide];
        // Fades in over 350 ms with alpha floored at 8; for example, 175 ms gives 127.
        int fade = Math.max(8, (int) (255 * Math.min(1f, (now - slideAt) / 350f)));
        int alpha = fade << 24;

        graphics.fill(x, y, x + w, y + h, 0xE0080B0F);
        border(graphics, x, y, w, h, 0x40A9C3DD);

        // Arte da notícia com fade lateral
        int artW = Math.min((int) (w * 0.36f), (int) (h * 2.6f));
        graphics.fill(x + 1, y + 1, x + artW, y + h - 1, 0x70000000 | n.color);
        // The banner file is keyed by slide number, 1 through 4.
        String banner = Splash.file("avisos", String.valueOf(slide + 1));
        if (banner != null) {
            Splash.drawCover(graphics, banner, x + 1, y + 1, artW - 1, h - 2); // banner da nota
        } else {
            Splash.draw(graphics, n.art, x + 10, y + 8, artW - 20, h - 16); // arma até haver arte
        }
        graphics.fillGradient(x + artW - 30, y + 1, x + artW, y + h - 1, 0x080B0F, 0x080B0F);

        int tx = x + artW + 14;
        text(graphics, n.tag, tx, y + 12, 0.75F, alpha | 0xFFC83D, true, false);
        text(graphics, n.title, tx, y + 22, 1.4F, alpha | 0xFFFFFF, true, false);
        int dy = y + 40;
        // The wrap width is divided by the 0.8 text scale.
        for (FormattedText line : font.getSplitter().splitLines(n.desc, (int) ((x + w - tx - 14) / 0.8f), Style.EMPTY)) {
            // Stops adding lines before the bottom strip, where the dots and the link hint sit.
            if (dy > y + h - 22) break;
            text(graphics, line.getString(), tx, dy, 0.8F, alpha | 0xB8C4D0, false, false);
            dy += 9;
        }
        // "[Clique] Abrir" só quando a notícia tem um link de verdade (e fora de manutenção)
        newsBox = new int[]{x, y, w, h};
        if (newsLink() != null && !AccountApi.maintenance) {
            String open = "[Clique] Abrir";
            text(graphics, open, x + w - 10 - width(open, 0.65F, false), y + h - 13, 0.65F,
                    inside(newsBox, mouseX, mouseY) ? 0xFFFFE08A : 0xFFA9B6C3, false, false);
        }

        // Setas + indicadores (○○○○●)
        prevBox = new int[]{x + w - 40, y + 8, 14, 14};
        // The two arrow buttons sit in the top-right corner, 18 px apart.
        nextBox = new int[]{x + w - 22, y + 8, 14, 14};
        for (int[] b : new int[][]{prevBox, nextBox}) {
            graphics.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], inside(b, mouseX, mouseY) ? 0x40FFFFFF : 0x1AFFFFFF);
            border(graphics, b[0], b[1], b[2], b[3], 0x40A9C3DD);
        }
        text(graphics, "\u2039", prevBox[0] + 5, prevBox[1] + 3, 1.0F, 0xFFFFFFFF, false, false);
        text(graphics, "\u203a", nextBox[0] + 5, nextBox[1] + 3, 1.0F, 0xFFFFFFFF, false, false);
        // One dot per news entry, 18 px apart; the current slide is highlighted.
        for (int i = 0; i < NEWS.length; i++) {
            int dx = tx + i * 18;
            graphics.fill(dx, y + h - 12, dx + 14, y + h - 10, i == slide ? 0xFFFFC83D : 0x40FFFFFF);
        }
        // Barra de tempo até trocar
        graphics.fill(x + 1, y + h - 2, x + 1 + (int) ((w - 2) * Math.min(1f, (now - slideAt) / 7000f)), y + h - 1, 0x80FFC83D);
    }

    private void tickHold(int hover) {
        // Without an active hold there is nothing to advance.
        if (holding < 0) return;
        // Moving off the held card cancels the hold.
        if (hover != holding) {
            holding = -1;
            return;
        }
        long elapsed = Util.getMillis() - holdStart;
        // A chime every 250 ms with pitch rising 0.12 per step; for example, step 4 plays at 1.28.
        int tick = (int) (elapsed / 250);
        if (tick > lastTickSound) {
            lastTickSound = tick;
            play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F + tick * 0.12F, 0.6F);
        }
        // Completion: the hold is cleared before acting, so the action runs only once.
        if (elapsed >= HOLD_MS) {
            int card = holding;
            holding = -1;
            play(SoundEvents.BEACON_ACTIVATE, 1.4F, 0.7F);
            if (card == 0) {
                // Connecting to the open world first leaves any active queue.
                if (queueCard >= 0) cancelQueue(); // lobby e fila são excludentes
                connect(card);
            } else {
                startQueue(card); // minigame: entra na fila (o segurar foi o gesto de confirmar)
            }
        }
    }

    private boolean connecting;

    /** Pede o ingresso de entrada ao servidor de contas e conecta. */
    private void connect(int card) {
        // Blocks repeat requests until the ticket callback runs.
        if (connecting) return;
        connecting = true;
        // Card 0 requests a "dayz" ticket; cards 1 and 2 request "fps".
        AccountApi.ticket(card == 0 ? "dayz" : "fps", o -> {
            connecting = false;
            // A missing reply means the account service did not answer. The player stays on this
            // screen.
            if (o == null) {
                toast("Servidor de contas fora do ar. Tente de novo.");
            } else if (o.has("erro")) {
                toast("Sua sessão expirou. Entre de novo.");
                AccountApi.logout();
                OfflineAccount.logout(); // encerra também o login offline
                Minecraft.getInstance().setScreen(new LauncherLoginScreen());
            } else {
                // The ticket is stored on ClientUi before connecting.
                ClientUi.pendingTicket = o.get("ingresso").getAsString();
                connectNow(card);
            }
        });
    }

    /** Conecta de verdade com o ingresso na mão. */
    private void connectNow(int card) {
        LauncherConfig config = LauncherConfig.get();
        // Tela de carregamento com o nome do modo
        if (card == 0) {
            LoadingOverlay.target("MUNDO ABERTO • CHERNARUS", "ENTRANDO NO DAYZ");
        } else {
            LoadingOverlay.expectLimbo(card == 1 ? "TEAM DEATHMATCH • 5 V 5" : "FREE FOR ALL");
        }
        if (treino && card == 1) LoadingOverlay.expectLimbo("CAMPO DE TREINO");
        // Training applies to one connection only.
        treino = false;
        // Cards 1 and 2 use separate configured hosts, even though both ping and ticket as "fps".
        String host = card == 0 ? config.enderecoDayz
                : card == 1 ? config.enderecoTdm : config.enderecoFfa;
        ClientUi.pendingMode = null;
        ServerData data = new ServerData("ArborMC " + MODES[card].name, host, ServerData.Type.OTHER);
        // This screen is passed as the connect screen's parent.
        ConnectScreen.startConnecting(this, Minecraft.getInstance(), ServerAddress.parseString(host), data, false, null);
    }

    @Override
    protected boolean click(int mouseX, int mouseY, int button) {
        // Only the left button is handled.
        if (button != 0) return false;
        // While results are shown, only the CONTINUAR box does anything, and every click is
        // consumed.
        if (result != null) {
            if (inside(resultBox, mouseX, mouseY)) {
                result = null;
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
            }
            return true; // com a cartela aberta, o clique não chega à interface de baixo
        }
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < 3; i++) {
            // Checked before the hold check, so clicking the queued card cancels instead of
            // starting a new hold.
            if (inside(cards[i], mouseX, mouseY) && queueCard == i) {
                cancelQueue(); // clicar no card da própria fila sai da fila
                return true;
            }
            if (inside(cards[i], mouseX, mouseY)) {
                // While queued, cards 1 and 2 are blocked. Card 0 can still be held, and tickHold
                // leaves the queue before connecting.
                if (queueCard >= 0 && i != 0) {
                    toast("Você já está na fila. Clique nela para cancelar.");
                    return true;
                }
                holding = i;
                holdStart = Util.getMillis();
                lastTickSound = 0;
                play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 0.6F);
                return true;
            }
        }
        for (int[] box : tabBoxes) {
            if (inside(box, mouseX, mouseY)) {
                // Re-clicking the current tab is consumed without a sound.
                if (box[4] != tab) {
                    tab = box[4];
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4F, 0.4F);
                }
                return true;
            }
        }
        // Other tabs get the click after the navbar and before the rail and account controls.
        if (tab != 0 && tabs.click(tab, mouseX, mouseY)) return true;
        // The arrows lie inside newsBox, so they are excluded here and handled below.
        if (inside(newsBox, mouseX, mouseY) && !inside(prevBox, mouseX, mouseY) && !inside(nextBox, mouseX, mouseY)) {
            String link = newsLink(); // sem link = clique não faz nada
            // Em manutenção não abre site nenhum: o card só avisa
            if (link != null && !AccountApi.maintenance) {
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
                Util.getPlatform().openUri(link);
                return true;
            }
        }
        if (inside(prevBox, mouseX, mouseY) || inside(nextBox, mouseX, mouseY)) {
            // Going back adds length - 1 to avoid a negative remainder; from slide 0 that gives (0
            // + 3) % 4 = 3.
            slide = (slide + (inside(prevBox, mouseX, mouseY) ? NEWS.length - 1 : 1)) % NEWS.length;
            slideAt = Util.getMillis();
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.5F, 0.3F);
            return true;
        }
        // Opens the game options with this screen as the parent.
        if (inside(gearBox, mouseX, mouseY)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
            mc.setScreen(new OptionsScreen(this, mc.options));
            return true;
        }
        if (inside(switchBox, mouseX, mouseY)) {
            AccountApi.logout();
            OfflineAccount.logout(); // encerra também o login offline
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
            mc.setScreen(new LauncherLoginScreen());
            return true;
        }
        for (int[] box : footer) {
            if (inside(box, mouseX, mouseY)) {
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
                switch (box[4]) {
                    case 0 -> LauncherLoginScreen.footerAction(this, 0);
                    case 1 -> LauncherLoginScreen.footerAction(this, 1);
                    case 2 -> {
                        // Flags the next title screen to skip the launcher once and use the
                        // vanilla menus.
                        ClientUi.skipLauncherOnce = true;
                        ClientUi.vanillaMode = true; // title e menu vanilla
                        mc.setScreen(new TitleScreen());
                    }
                    default -> mc.stop();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean release(int mouseX, int mouseY, int button) {
        // Releasing the left button ends any hold. The release is still reported as unhandled.
        if (button == 0) holding = -1;
        return false;
    }
}
