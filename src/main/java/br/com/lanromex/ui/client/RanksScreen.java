/*
 * Renders a server-supplied MenuData as a row of cards and turns mouse input into a
 * hold-to-confirm purchase sent as UiNetwork.MenuAction. Each draw lays out the cards, rebuilds
 * their hit rectangles and checks whether an active hold has lasted HOLD_MS. Click and release
 * then test against the rectangles from the most recent frame. The selected index and the hold
 * start time are the shared state: a first press selects a card, a second press on the selected,
 * non-blocked button starts the hold, and releasing the left button or receiving new data cancels
 * it.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/** Tela de ranks vinda do servidor: renderiza o menu e manda {@link UiNetwork.MenuAction}. */
final class RanksScreen extends LauncherBase {

    private static final int HOLD_MS = 1500;
    private static final int[] COR_CAIXA = {0xC9D3DD, 0x4ADE80, 0x4FA3FF, 0xB46CFF, 0xFFC83D};

    private MenuData data;
    /**
     * Index into data.entries; -1 means nothing is selected.
     */
    private int escolhido = -1;
    /**
     * Util.getMillis() value when the hold began; 0 means no hold is in progress.
     */
    private long segurandoDesde;
    /**
     * Each rectangle is stored as {x, y, w, h, entryIndex}. The list is cleared and refilled on
     * every draw.
     */
    private final List<int[]> cards = new ArrayList<>();
    private final List<int[]> botoes = new ArrayList<>();
    /**
     * Starts as all zeros, a zero-size box that matches nothing, so the cash button cannot be
     * clicked before the first draw.
     */
    private int[] cashBox = new int[4];

    RanksScreen(MenuData data) { update(data); }

    boolean sameMenu(MenuData novo) { return this.data != null && this.data.key.equals(novo.key); }

    /** Atualiza os dados mantendo a selecao (se ainda valida) e cancela o segurar. */
    void update(MenuData novo) {
        this.data = novo;
        // The selection is kept only while it is still in range. If the new data has fewer
        // entries, the selection drops to none instead of pointing past the list.
        if (escolhido >= novo.entries.size()) escolhido = -1;
        segurandoDesde = 0;
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void draw(GuiGraphics g, int mx, int my, float pt) {
        int pad = 20;
        // Topo: identidade + saldos.
        bt(g, data.tag, pad, 14, 5.2f, 0xFFFFC83D);
        tt(g, data.name, pad, 22, 15, 0xFFFFFFFF, true);
        bt(g, data.description, pad, 40, 5.2f, 0xFF9AA6B4);
        saldos(g, data.stats, vw - pad, 16, 11f);
        if (!data.gridSubtitle.isEmpty()) {
            bt(g, data.gridSubtitle, vw - pad - btw(data.gridSubtitle, 4.8f), 31, 4.8f, 0xFF9AA6B4);
        }

        // Cards responsivos a largura.
        int n = Math.max(1, data.entries.size());
        int gap = 8;
        // n is at least 1 so an empty entry list does not divide by zero. With vw at 400 and three
        // entries, cw = (400 - 40 - 16) / 3 = 114.
        int cw = (vw - pad * 2 - gap * (n - 1)) / n;
        int ch = vh - 110;
        int cy = 52;
        cards.clear();
        botoes.clear();
        for (int i = 0; i < data.entries.size(); i++) {
            card(g, i, pad + i * (cw + gap), cy, cw, ch, mx, my);
        }

        // Barra inferior fixa: compra de Cash.
        int by = vh - 52, bh = 22;
        g.fill(pad, by, vw - pad, by + bh, 0xFF11161D);
        border(g, pad, by, vw - pad * 2, bh, 0xFF1E252E);
        // The range check matters because the selection can be stale relative to data.entries.
        MenuData.Entry sel = escolhido >= 0 && escolhido < data.entries.size() ? data.entries.get(escolhido) : null;
        String barL = sel != null && sel.blocked
                ? "Faltam Cash para o " + sel.title + "? Compre Cash e volte aqui."
                : "O Cash é comprado pelo launcher. Os bônus não somam entre ranks: vale o maior.";
        bt(g, barL, pad + 8, by + 8, 5.2f, 0xFFD8DEE4);
        int cbw = 74, cbx = vw - pad - cbw - 4, cby = by + 3;
        cashBox = new int[]{cbx, cby, cbw, bh - 6};
        flowButton(g, "COMPRAR CASH", cbx, cby, cbw, bh - 6, dentro(cashBox, mx, my));

        // Rodape com as dicas do menu.
        g.pose().pushPose();
        g.pose().translate(vw - pad, vh - 16, 0);
        g.pose().scale(0.62f, 0.62f, 1f);
        UiPadrao.rodapeNpc(g, data.hints, 0, 0);
        g.pose().popPose();

        // Segurou o tempo todo: confirma a compra do card selecionado.
        if (segurandoDesde > 0 && Util.getMillis() - segurandoDesde >= HOLD_MS) {
            // Clearing the hold before sending means one completed hold sends exactly one packet,
            // not one per frame.
            segurandoDesde = 0;
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.6f);
            PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, escolhido, 0));
        }
    }

    private void card(GuiGraphics g, int i, int x, int y, int w, int h, int mx, int my) {
        MenuData.Entry e = data.entries.get(i);
        // Alpha forcado: cor opaca.
        int cor = 0xFF000000 | e.color;
        boolean sel = i == escolhido;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        cards.add(new int[]{x, y, w, h, i});
        g.fill(x, y, x + w, y + h, sel ? 0xF0151B24 : 0xE010151C);
        g.fill(x, y, x + w, y + 3, cor); // barra da cor do item
        // Contorno do card: proprio em selecao, destacado em hover, neutro o resto do tempo.
        if (sel) outline(g, x, y, w, h, cor, 1);
        else border(g, x, y, w, h, hov ? 0xFF3A4452 : 0xFF1E252E);

        int rx = x + 8, yy = y + 9;
        if (rankTag(g, e.badge, rx, yy, 12, false) == 0) {
            tt(g, e.title, rx, yy, 11f, cor, true);
        }
        if (!e.rarity.isEmpty()) {
            int rw = btw(e.rarity, 3.8f) + 6;
            outline(g, x + w - 8 - rw, yy + 2, rw, 9, cor, 1);
            bt(g, e.rarity, x + w - 8 - rw + 3, yy + 4.5f, 3.8f, cor);
        }

        yy += 18;
        ico(g, "moeda-cash", rx, yy + 1, 11);
        tt(g, e.right, rx + 14, yy, 13f, 0xFFFFFFFF, true);
        bt(g, e.subtitle, rx + 16 + ttw(e.right, 13f, true), yy + 5, 4.6f, 0xFF9AA6B4);

        // Botao (hold-to-buy). Cinza se o saldo nao bate.
        yy += 18;
        int bh = 15;
        boolean bhov = mx >= rx && mx < x + w - 8 && my >= yy && my < yy + bh;
        // A blocked entry is greyed only while selected. Otherwise hovering lightens the entry
        // colour and forces it opaque.
        int btnCor = e.blocked && sel ? 0xFF2A323D : bhov ? UiPadrao.clarear(e.color, 0.15f) | 0xFF000000 : cor;
        g.fill(rx, yy, x + w - 8, yy + bh, btnCor);
        String btnTxt = !sel ? "ESCOLHER" : e.blocked ? "CASH INSUFICIENTE" : "SEGURE PARA COMPRAR";
        int btnFg = e.blocked && sel ? 0xFF9AA6B4 : 0xFF0B0E13;
        tt(g, btnTxt, rx + (x + w - 8 - rx - ttw(btnTxt, 7f, true)) / 2f, yy + 4, 7f, btnFg, true);
        if (sel && segurandoDesde > 0) {
            // Progress is clamped to 1. For example, after 750 ms f = 0.5, so the white strip
            // covers half the button width.
            float f = Math.min(1f, (Util.getMillis() - segurandoDesde) / (float) HOLD_MS);
            g.fill(rx, yy + bh - 2, rx + Math.round((x + w - 8 - rx) * f), yy + bh, 0xFFFFFFFF);
        }
        botoes.add(new int[]{rx, yy, x + w - 8 - rx, bh, i});

        // Bonus 30 dias e bonus por ativacao.
        yy += bh + 7;
        bt(g, "BÔNUS POR 30 DIAS", rx, yy, 4.2f, cor);
        yy += 7;
        List<String[]> porAtivacao = new ArrayList<>();
        for (String l : e.detailLines) {
            // The split limit of 2 keeps any further '|' inside the value. Lines with no '|' are
            // skipped.
            String[] sp = l.split("\\|", 2);
            if (sp.length < 2) continue;
            // A label starting with "!" is moved out of the 30-day list and drawn later in the
            // activation box.
            if (sp[0].startsWith("!")) { porAtivacao.add(sp); continue; }
            g.fill(rx, yy, x + w - 8, yy + 1, 0xFF1E252E);
            bt(g, sp[0], rx, yy + 3, 4.6f, 0xFF9AA6B4);
            bt(g, sp[1], x + w - 8 - btw(sp[1], 4.6f), yy + 3, 4.6f, 0xFFE6EAEF);
            yy += 10;
        }
        yy += 4;
        // The box height grows 10 per activation line. With two lines, ah = 12 + 20 + 2 = 34.
        int ah = 12 + porAtivacao.size() * 10 + 2;
        g.fill(rx - 2, yy, x + w - 6, yy + ah, 0xFF0D1117); // fundo opaco
        border(g, rx - 2, yy, x + w - 6 - (rx - 2), ah, 0xFF1E252E);
        bt(g, "NA ATIVAÇÃO", rx + 2, yy + 3, 4.2f, cor);
        int ay = yy + 11;
        for (String[] sp : porAtivacao) {
            g.fill(rx, ay, x + w - 8, ay + 1, 0xFF1E252E);
            if (sp[0].equals("!coins")) ico(g, "moeda-coins", rx + 1, ay + 2, 7);
            else {
                // The seventh character of the label is read as a digit and clamped to 0..4 to
                // pick a COR_CAIXA colour. If that character is '3', the result is COR_CAIXA[3]. A
                // non-digit clamps to 0 or 4, and labels of six characters or fewer use 0.
                int idx = sp[0].length() > 6 ? Math.max(0, Math.min(4, sp[0].charAt(6) - '0')) : 0;
                g.fill(rx + 1, ay + 3, rx + 7, ay + 9, 0xFF000000 | COR_CAIXA[idx]);
            }
            bt(g, sp[1], rx + 11, ay + 3, 4.6f, 0xFFE6EAEF);
            ay += 10;
        }
    }

    private static boolean dentro(int[] r, int mx, int my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @Override
    protected boolean click(int mx, int my, int btn) {
        if (btn != 0) return false;
        // The cash button is tested first, so it wins over any other rectangle.
        if (dentro(cashBox, mx, my)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.5f);
            LauncherScreen loja = new LauncherScreen();
            Minecraft.getInstance().setScreen(loja);
            loja.openCash();
            return true;
        }
        // Buttons are checked before cards because each button lies inside its card's rectangle.
        // The first press on a button only selects its entry. A press on the already-selected
        // button starts the hold, but only if the entry is not blocked.
        for (int[] b : botoes) {
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                if (b[4] != escolhido) { escolhido = b[4]; play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.4f); }
                else if (!data.entries.get(b[4]).blocked) segurandoDesde = Util.getMillis();
                return true;
            }
        }
        // A click elsewhere on a card only selects it. The sound plays only when the selection
        // actually changes.
        for (int[] r : cards) {
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                if (r[4] != escolhido) play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.4f);
                escolhido = r[4];
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean release(int mx, int my, int btn) {
        // Any left-button release cancels the hold wherever the cursor is. True is returned only
        // when a hold was actually active.
        if (btn == 0 && segurandoDesde > 0) { segurandoDesde = 0; return true; }
        return false;
    }

    /** E/ESC fecha a tela. */
    @Override public boolean keyPressed(int key, int sc, int mod) {
        if (key == 69 || key == 256) { onClose(); return true; }
        return super.keyPressed(key, sc, mod);
    }
}
