/*
 * Draws a full chat panel over the game without pausing it, built from the last 100 entries of
 * ChatHud.FEED, with a channel chip, an optional private-recipient chip, a typed input line and a
 * context menu opened on nicks. Each render recomputes the row list, the scroll clamp and the hit
 * rectangles (chipCanal, chipPara, nicks, menuItens), and the mouse handlers test clicks against
 * whatever the latest frame stored. The channel index and private recipient are static, so they
 * persist across openings, and the privado method can preset them before a screen is shown. Enter
 * closes the screen and then sends the trimmed text: a slash command goes to the server, otherwise
 * it is routed by the selected channel.
 */
package br.com.lanromex.ui.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ArrayListDeque;

/**
 * A tela de chat: o painel maior, com abas de canal (servidor / geral /
 * privado), scroll, menu de contexto no nick, histórico e links.
 */
final class ChatAScreen extends Screen {
    private static final String[] CANAIS = {"servidor", "geral", "privado"};
    /**
     * Index into CANAIS (0 servidor, 1 geral, 2 privado); static, so every new instance starts on
     * the channel used last.
     */
    private static int canal;
    /** Destino atual do privado; sobrevive entre aberturas, como o canal. */
    static String para;

    /**
     * Typed text; charTyped and paste both cap it at 256 characters.
     */
    private final StringBuilder in = new StringBuilder();
    /**
     * hist is -1 when not browsing sent history, otherwise an index into the recent-chat deque.
     */
    private int scroll, hist = -1;
    /**
     * Nick whose context menu is open, or null; while it is set, any click is consumed by the
     * menu.
     */
    private String menu;
    private int menuX, menuY;
    private final List<int[]> menuItens = new ArrayList<>();
    private final List<int[]> nicks = new ArrayList<>();
    private List<ChatHud.Fileira> fs = List.of();
    private int[] chipCanal, chipPara;
    /**
     * Panel bottom y and visible row count, computed in render and reused by linha and the Page
     * Up/Down keys.
     */
    private int bottom, max;

    ChatAScreen(String inicial) {
        super(Component.literal("Chat"));
        in.append(inicial);
    }

    /** A digitação inicial de uma {@link ChatScreen}, lida por reflexão; null se falhar. */
    static String inicial(ChatScreen ori) {
        try {
            Field f = ChatScreen.class.getDeclaredField("initial");
            f.setAccessible(true);
            return (String) f.get(ori);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Abre pronto para conversar com {@code nick} no privado. */
    static void privado(String nick) {
        para = nick;
        canal = 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // sem o escurecimento/blur padrão da seção de menus.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        long now = System.currentTimeMillis();
        int w = ChatHud.largura(g);
        int x0 = 4;
        // Visible rows are clamped to 4..20: height 240 gives bottom 220 and (220-40)/10 = 18
        // rows, while height 100 gives 40/10 = 4.
        bottom = height - 20;
        max = Math.max(4, Math.min(20, (bottom - 40) / 10));
        // escurecimento do mundo atrás do painel.
        g.fillGradient(0, Math.max(0, bottom - max * 10 - 30), w + 40, height,
                0x0005080C, 0xD005080C);

        // as últimas 100 entradas do feed, quebradas em fileiras.
        fs = ChatHud.fileiras(ChatHud.FEED.subList(Math.max(0,
                        ChatHud.FEED.size() - 100), ChatHud.FEED.size()),
                font, w, now);
        // Scroll counts rows hidden below the bottom; with 30 rows and max 18 it is limited to 12,
        // which also bounds the unclamped increments from the wheel and Page Up.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, fs.size() - max)));
        int hover = linha(mx, my);
        ChatHud.Linha hl = hover >= 0 ? fs.get(hover).l() : null;
        nicks.clear();
        // desenhar fills nicks with hit rectangles whose fifth element is the row index in fs,
        // which mouseClicked later uses.
        ChatHud.desenhar(g, font, fs, x0, bottom, w, max, scroll, true, hl, now, nicks);
        if (fs.isEmpty())
            g.drawString(font, "Nenhuma mensagem ainda.", x0 + 4, bottom - 10, 0xFF93A1B0, false);
        // mais novas abaixo da borda: avisa no topo do painel.
        if (scroll > 0) {
            String b = "▼ " + scroll + " linhas mais novas";
            g.drawString(font, b, x0 + w - 4 - font.width(b), bottom - max * 10 - 10, 0xFFFF7A45, true);
        }

        // faixa de entrada: abas de canal + destino + caixa de digitação.
        int by = height - 16, bh = 13;
        g.fill(x0, by, x0 + w, by + bh, 0xE6080D14);
        g.renderOutline(x0, by, w, bh, 0xFFFF5A1F);
        int cx = x0 + 3, cy = by + 2;
        // Rectangles are stored as {x, y, width, height} for dentro; clicking this chip advances
        // the channel.
        String rot = rotulo() + " ⇥";
        int rw = font.width(rot) + 6;
        g.fill(cx, cy, cx + rw, cy + 9, 0xFF2A3644);
        g.drawString(font, rot, cx + 3, cy + 1, corCanal(), false);
        chipCanal = new int[]{cx, cy, rw, 9};
        cx += rw + 4;

        chipPara = null;
        if (canal == 2 && para != null) {
            String d = "Para " + para + " ✕";
            int dw = font.width(d) + 6;
            g.fill(cx, cy, cx + dw, cy + 9, 0xFF3A2A55);
            g.drawString(font, d, cx + 3, cy + 1, 0xFFD9C2FF, false);
            chipPara = new int[]{cx, cy, dw, 9};
            cx += dw + 4;
        }
        String dica = "Tab troca o canal • Enter envia • Esc fecha";
        int cap = x0 + w - 4 - cx;
        // The key hint only shows when the box is empty and fits with 10 px to spare; the
        // placeholder then also has to fit beside it.
        boolean hint = in.isEmpty() && font.width(dica) + 10 < cap;
        String entrada = in.toString();
        if (entrada.isEmpty()) {
            String ph = canal == 2 && para == null
                    ? "Clique num nick para conversar no privado"
                    : "Mensagem (use @nick para chamar alguém)";
            if (font.width(ph) + (hint ? font.width(dica) + 14 : 0) < cap)
                g.drawString(font, ph, cx, by + 3, 0xFF5D6B7A, false);
        }
        String mostra = entrada;
        while (!mostra.isEmpty() && font.width(mostra) > cap - 8) mostra = mostra.substring(1);
        g.drawString(font, mostra + (now / 500 % 2 == 0 ? "_" : ""), cx, by + 3, 0xFFFFFFFF, false);
        if (hint)
            g.drawString(font, dica, x0 + w - 4 - font.width(dica), by + 3, 0xFF93A1B0, false);

        // menu de contexto do nick.
        menuItens.clear();
        if (menu != null) {
            String[] op = opcoes();
            int opw = 0;
            for (String s : op) opw = Math.max(opw, font.width(s));
            int mw = Math.max(opw, font.width(menu)) + 16;
            int mh = 14 + op.length * 12;
            // The menu opens above the click point, pushed left to stay on screen and kept at
            // least 2 px from the top; with three options it is 14 + 3*12 = 50 px tall.
            int mx0 = Math.min(menuX, width - mw - 2), my0 = Math.max(2, menuY - mh);
            g.pose().pushPose();
            // Raising z to 200 draws the menu over the feed and input strip.
            g.pose().translate(0, 0, 200);
            g.fill(mx0, my0, mx0 + mw, my0 + mh, 0xF50B121B);
            g.renderOutline(mx0, my0, mw, mh, 0xFF2A3644);
            g.drawString(font, Component.literal(menu).withStyle(Style.EMPTY.withBold(true)),
                    mx0 + 6, my0 + 3, Decor.corNome(Decor.of(menu), now, 0xFFFFC83D), false);
            g.fill(mx0, my0 + 12, mx0 + mw, my0 + 13, 0xFF1B2633);
            for (int i = 0; i < op.length; i++) {
                int oy = my0 + 13 + i * 12;
                boolean ho = mx >= mx0 && mx < mx0 + mw && my >= oy && my < oy + 12;
                if (ho) g.fill(mx0, oy, mx0 + mw, oy + 12, 0x33FF5A1F);
                g.drawString(font, op[i], mx0 + 6, oy + 2,
                        op[i].startsWith("✕") ? 0xFFFF8A80 : ho ? 0xFFFFFFFF : 0xFFC9D2DB, false);
                // The fifth element is the option index, resolved in mouseClicked against a fresh
                // opcoes() call, so both calls must return the same list.
                menuItens.add(new int[]{mx0, oy, mw, 12, i});
            }
            g.pose().popPose();
        }
    }

    /** Índice da fileira do feed sob o mouse, ou -1. */
    private int linha(int mx, int my) {
        // Hit-testing uses its own width, min(340, width/2 - 8), and 10 px rows counted up from
        // bottom: with bottom 220, my 215 gives dist 0 (newest visible row) and my 205 gives dist
        // 1.
        int w = Math.min(340, width / 2 - 8);
        if (mx < 4 || mx >= 4 + w || my >= bottom || my < bottom - max * 10) return -1;
        int dist = (bottom - 1 - my) / 10;
        int idx = fs.size() - 1 - scroll - dist;
        return idx >= 0 && idx < fs.size() ? idx : -1;
    }

    private String rotulo() {
        // Switching on the channel name rather than the index keeps labels tied to CANAIS order.
        return switch (CANAIS[canal]) {
            case "servidor" -> ChatHud.rotuloServidor();
            case "geral" -> "GERAL";
            default -> "PRIVADO";
        };
    }

    private int corCanal() {
        return switch (CANAIS[canal]) {
            case "servidor" -> ClientUi.inMatch || "MINIGAMES".equals(ChatHud.rotuloServidor())
                    ? 0xFFFF7A45 : 0xFF7FE0A8;
            case "geral" -> 0xFFE8EDF2;
            default -> 0xFFB97BFF;
        };
    }

    private String[] opcoes() {
        // For the player's own nick, compared ignoring case, only the copy option is offered.
        if (menu.equalsIgnoreCase(ChatCore.eu()))
            return new String[]{"⧉ Copiar nick"};
        return new String[]{"✉ Enviar mensagem",
                ChatCore.silenciado(menu) ? "✔ Tirar do silêncio" : "✕ Silenciar",
                "⧉ Copiar nick"};
    }

    private static boolean dentro(int[] r, double x, double y) {
        return r != null && x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // A click outside every item still closes the menu and is consumed, so the chips and feed
        // beneath are not triggered.
        if (menu != null) {
            for (int[] it : menuItens) {
                if (dentro(it, mx, my)) {
                    String op = opcoes()[it[4]];
                    if (op.startsWith("✉")) {
                        privado(menu);
                    } else if (op.startsWith("⧉")) {
                        Minecraft.getInstance().keyboardHandler.setClipboard(menu);
                        ChatHud.local("Nick copiado: " + menu);
                    } else {
                        boolean mudo = ChatCore.alternarSilencio(menu);
                        ChatHud.local(mudo
                                ? menu + " silenciado. As mensagens dele não aparecem mais para você."
                                : menu + " saiu do silêncio.");
                    }
                    menu = null;
                    return true;
                }
            }
            menu = null;
            return true;
        }
        if (dentro(chipCanal, mx, my)) {
            canal = (canal + 1) % CANAIS.length;
            return true;
        }
        if (dentro(chipPara, mx, my)) {
            para = null;
            return true;
        }
        // clique no feed: link da linha clicada (nas sub-linhas também), senão
        // no nick (menu).
        int idx = linha((int) mx, (int) my);
        // Links are resolved only for rows whose api() is null; the x position is shifted by the 4
        // px margin and the line's tag width before looking up the style.
        if (idx >= 0) {
            ChatHud.Fileira fl = fs.get(idx);
            if (fl.l().api() == null) {
                Style st = font.getSplitter().componentStyleAtWidth(fl.seq(),
                        (int) mx - 4 - ChatHud.tagW(fl.l()));
                if (st != null && st.getClickEvent() != null && handleComponentClicked(st))
                    return true;
            }
        }
        // Reached when no link handled the click, so clicking a nick opens its menu at the cursor.
        for (int[] nk : nicks) {
            if (dentro(nk, mx, my)) {
                menu = ChatHud.alvo(fs.get(nk[4]).l());
                menuX = (int) mx;
                menuY = (int) my;
                return true;
            }
        }
        return super.mouseClicked(mx, my, b);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves two rows; only the lower bound is applied here, and the next
        // render clamps the upper one.
        scroll = Math.max(0, scroll + (sy > 0 ? 2 : -2));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        switch (key) {
            // GLFW Escape: closes the menu first, and only closes the screen when no menu is open.
            case 256 -> {
                if (menu != null) menu = null;
                else onClose();
                return true;
            }
            // GLFW Enter and keypad Enter.
            case 257, 335 -> {
                enviar();
                return true;
            }
            case 258 -> {
                // Tab: se der pra completar um @nick, completa; senão troca o canal
                // (shift+Tab volta).
                List<String> nomes = new ArrayList<>();
                ClientPacketListener cx = Minecraft.getInstance().getConnection();
                if (cx != null)
                    for (PlayerInfo p : cx.getOnlinePlayers())
                        nomes.add(p.getProfile().getName());
                String novo = ChatCore.completar(in.toString(), nomes);
                if (!novo.contentEquals(in)) {
                    in.setLength(0);
                    in.append(novo);
                } else {
                    // Modifier bit 1 is Shift, which adds CANAIS.length - 1 and so moves back:
                    // from channel 0 it goes to 2.
                    canal = (canal + ((mods & 1) != 0 ? CANAIS.length - 1 : 1)) % CANAIS.length;
                }
                return true;
            }
            case 259 -> {
                if (!in.isEmpty()) in.setLength(in.length() - 1);
                return true;
            }
            case 265, 264 -> {
                // histórico de mensagens enviadas, como no chat nativo.
                ArrayListDeque<String> hs = Minecraft.getInstance().gui.getChat().getRecentChat();
                if (hs.isEmpty()) return true;
                // With 5 entries and hist -1, Up gives 4, then 3; Down then gives 4, then 5, which
                // is past the end and resets to -1 with an empty box, while Down at -1 just clears
                // the box.
                hist = key == 265 ? (hist < 0 ? hs.size() - 1 : Math.max(0, hist - 1))
                        : (hist < 0 ? -1 : hist + 1);
                in.setLength(0);
                if (hist >= hs.size()) hist = -1;
                else if (hist >= 0) in.append(hs.get(hist));
                return true;
            }
            case 266 -> {
                // Page Up moves max - 1 rows so one row stays on screen across the jump; the upper
                // bound is applied at render.
                scroll += max - 1;
                return true;
            }
            case 267 -> {
                scroll = Math.max(0, scroll - max + 1);
                return true;
            }
            case 86 -> { // ctrl+V cola o clipboard na caixa.
                // Modifier bit 2 is Control; plain V falls through to super, and charTyped still
                // receives the character.
                if ((mods & 2) != 0) {
                    String cb = Minecraft.getInstance().keyboardHandler.getClipboard()
                            .replaceAll("[\\r\\n§]", " ");
                    int cabe = Math.max(0, 256 - in.length());
                    in.append(cb, 0, Math.min(cb.length(), cabe));
                    return true;
                }
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // digitar / com a caixa vazia abre o chat nativo, de comandos.
        if (c == '/' && in.isEmpty()) {
            // Replaces this screen, so text typed here is not carried over.
            Minecraft.getInstance().setScreen(new ChatScreen("/"));
            return true;
        }
        // Control characters and the section sign are dropped, but the event is always reported as
        // handled.
        if (c >= 32 && c != '§' && in.length() < 256) in.append(c);
        return true;
    }

    private void enviar() {
        String txt = in.toString().trim();
        Minecraft m = Minecraft.getInstance();
        // The screen is closed before sending, so even empty input closes the chat.
        m.setScreen((Screen) null);
        if (txt.isEmpty()) return;
        // Only non-empty text enters the history that Up/Down browse.
        m.gui.getChat().addRecentChat(txt);
        ClientPacketListener net = m.getConnection();
        if (txt.startsWith("/")) {
            // The leading slash is removed before sendCommand.
            if (net != null) net.sendCommand(txt.substring(1));
            return;
        }
        switch (CANAIS[canal]) {
            case "servidor" -> {
                if (net != null) net.sendChat(txt);
            }
            case "geral" -> ChatCore.enviar("geral", null, txt, ChatHud::local);
            // Channel 2 sends to para, which may still be null when no nick was chosen.
            default -> ChatCore.enviar("privado", para, txt, ChatHud::local);
        }
    }
}
