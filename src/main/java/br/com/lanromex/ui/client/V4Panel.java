package br.com.lanromex.ui.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Pedaços compartilhados pelas telas V4 (tema escuro): paleta, fundo de
 * card, abas, seleção de classe, linhas de stat, preços, botões de
 * moeda/sólido, hold-to-confirm e as chamadas de compra/equipar no
 * servidor (/arsenal/comprar e /arsenal/equipar).
 * Não captura input: cada tela herda e chama os helpers.
 */
abstract class V4Panel {

    // paleta: acentos + neutros
    static final int ORANGE  = 0xFFFF5A1F; // acento primário
    static final int ORANGE2 = 0xFFFF7A45; // acento claro / hover
    static final int WHITE   = 0xFFFFFFFF;
    static final int MUTED   = 0xFF93A1B0; // descrições / avisos
    static final int DIM     = 0xFF5F6D7C; // labels secundários
    static final int TEXT    = 0xFFE8EDF2; // título/ênfase
    static final int LINE    = 0xFF2A313A; // linha neutra apagada
    static final int CYAN    = 0xFF36C8E8; // destaque
    static final int NOVO    = 0xFF1FB5D6; // tag NOVO
    static final int GREEN   = 0xFF2BE38A; // valor positivo
    static final int PANEL   = 0x8C06090D; // fundo translúcido da faixa de abas

    // 4 classes
    static final String[] CLASS_IDS = {"fuzileiro", "medico", "engenheiro", "sniper"};
    /**
     * CLASS_IDS, CLASS_NAMES, CLASS_ICONS and CLASS_ITEM are parallel by index. classRow and
     * classCol loop exactly 4 times, so all must keep 4 entries.
     */
    static final String[] CLASS_NAMES = {"Fuzileiro", "Médico", "Engenheiro", "Sniper"};
    static final String[] CLASS_ICONS = {"classe-fuzileiro", "classe-medico",
            "classe-engenheiro", "classe-sniper"};

    private static final long HOLD_MS = 1500L; // tempo segurando pra confirmar

    final LauncherScreen s;
    final List<int[]> boxes = new ArrayList<>();

    // hold-to-confirm ativo
    private int[] holdBox;
    private long holdStart;
    private Runnable holdAction;

    // medidas dos cards do classCol
    static final int COL_W = 34;
    static final int COL_H = 30;
    static final int COL_GAP = 4;

    V4Panel(LauncherScreen s) { this.s = s; }

    /** Desenha o painel na área (x,y,w,h), em coordenadas virtuais do launcher. */
    abstract void draw(GuiGraphics g, int x, int y, int w, int h, int mx, int my);

    /** Clique do botão esquerdo; true = consumido. */
    abstract boolean click(int mx, int my);

    /**
     * Registers a hit area as {x, y, w, h, kind, idx} in draw order and returns it. click() looks
     * areas up by kind and idx.
     */
    int[] box(int x, int y, int w, int h, int kind, int idx) {
        int[] b = {x, y, w, h, kind, idx};
        boxes.add(b);
        return b;
    }

    /** 4 botões-símbolo de classe lado a lado. */
    void classRow(GuiGraphics g, int x, int y, int sel, int kind, int mx, int my) {
        for (int i = 0; i < 4; i++) {
            // A 28 px step with 26 px boxes leaves a 2 px gap. Names are centred on cx+13, the box
            // middle.
            int cx = x + i * 28;
            int[] bx = box(cx, y, 26, 20, kind, i);
            boolean chosen = i == sel, hover = LauncherBase.inside(bx, mx, my);
            LauncherBase.ico(g, CLASS_ICONS[i], cx + 6, y, 13,
                    chosen ? ORANGE2 : hover ? WHITE : 0xFFC9D2DB);
            s.bt(g, CLASS_NAMES[i], cx + 13 - s.btw(CLASS_NAMES[i], 4) / 2f,
                    y + 14, 4, chosen ? ORANGE : MUTED);
        }
    }

    /** Seleção de classe vertical (1 item por linha): cards compactos. */
    void classCol(GuiGraphics g, int x, int y, int sel, int kind, int mx, int my) {
        s.bt(g, "CLASSE", x, y, 5, MUTED);
        for (int i = 0; i < 4; i++) {
            // Rows start 9 px below the "CLASSE" label and repeat every COL_H+COL_GAP=34 px.
            int cy = y + 9 + i * (COL_H + COL_GAP);
            int[] bx = box(x, cy, COL_W, COL_H, kind, i);
            boolean chosen = i == sel, hover = LauncherBase.inside(bx, mx, my);
            g.fillGradient(x, cy, x + COL_W, cy + COL_H,
                    chosen ? 0xE62A160A : 0xD9141C26,
                    chosen ? 0xE6140A05 : 0xD90A0F15); // gradiente escuro
            if (chosen) {
                LauncherBase.outline(g, x, cy, COL_W, COL_H, ORANGE, 1);
                g.fill(x, cy, x + 2, cy + COL_H, ORANGE);
            } else {
                LauncherBase.border(g, x, cy, COL_W, COL_H,
                        hover ? 0x66FFFFFF : 0x1FFFFFFF);
            }
            LauncherBase.ico(g, CLASS_ICONS[i], x + 10, cy + 4, 14,
                    chosen ? ORANGE2 : hover ? WHITE : 0xFFC9D2DB);
            // x+17 is the middle of the 34 px card, and the icon at x+10 with size 14 is centred
            // on it too.
            s.bt(g, CLASS_NAMES[i], x + 17 - s.btw(CLASS_NAMES[i], 4) / 2f,
                    cy + 21, 4, chosen ? ORANGE : hover ? WHITE : MUTED);
        }
    }

    /** Fim do bloco do classCol(y) — pra posicionar o resto do conteúdo. */
    static int classColEnd(int y) { return y + 9 + 136 - 4; }

    /**
     * Faixa de abas reusável: fundo PANEL, texto puro e só a cor troca
     * (ativo ORANGE, hover ORANGE2, inativo TEXT). Cada aba é registrada em
     * boxes com o kind dado e idx = índice da aba. startX = recuo da primeira
     * aba; gap = espaço entre abas. top = barra laranja de 1px no topo, senão
     * sublinha abaixo da faixa.
     */
    void panel(GuiGraphics g, int x, int y, int w, int h, String[] tabs,
               int active, int kind, int startX, int gap, boolean top, int mx, int my) {
        g.fill(x, y, x + w, y + h, PANEL);
        if (top) g.fill(x, y, x + w, y + 1, ORANGE);              // barra laranja do topo
        else     g.fill(x, y + 16, x + w, y + 17, ORANGE);        // sublinha abaixo da faixa
        int l = x + startX;
        for (int i = 0; i < tabs.length; i++) {
            String nome = tabs[i];
            int txtW = s.ttw(nome, 9, true);
            // The hit area pads the text by 3 px on each side and spans y+1..y+16, above the
            // underline row.
            int[] tb = box(l - 3, y + 1, txtW + 6, 15, kind, i);
            boolean aAtiva = i == active, ahover = LauncherBase.inside(tb, mx, my);
            s.tt(g, nome, l, y + 5, 9, aAtiva ? ORANGE : ahover ? ORANGE2 : TEXT, true);
            l += txtW + gap;
        }
    }

    /** Fundo de card: gradiente escuro; contorno laranja se selecionado, vermelho se destacado. */
    static void cardBg(GuiGraphics g, int x, int y, int w, int h, boolean selected, boolean highlight) {
        g.fillGradient(x, y, x + w, y + h, 0xEB141C26, 0xEB0A0F15);
        // Selected takes priority over highlight.
        if (selected) {
            LauncherBase.outline(g, x, y, w, h, ORANGE, 2);
        } else if (highlight) {
            LauncherBase.outline(g, x, y, w, h, 0xFFD2460F, 2);
        } else {
            LauncherBase.border(g, x, y, w, h, 0x1FFFFFFF);
        }
    }

    /**
     * Mini tag estampada no card: a borda direita é chanfrada, recuando
     * até c px conforme desce.
     */
    void tag(GuiGraphics g, int x, int y, String txt, int color) {
        int w = s.ttw(txt, 5, true) + 10, h = 7, c = 4;
        // desenha em pixel real (escala inversa) pra o chanfro sair nítido
        float pro = LauncherBase.scaleNow;
        PoseStack ps = g.pose();
        ps.pushPose();
        // Undo the GUI scale so each fill below lands on whole screen pixels. Each edge is rounded
        // on its own, which keeps the chamfer steps even.
        ps.scale(1f / pro, 1f / pro, 1f);
        int L = Math.round(x * pro), T = Math.round(y * pro);
        int R = Math.round((x + w) * pro), B = Math.round((y + h) * pro);
        int C = Math.round(c * pro);
        for (int py = T; py < B; py++) {
            // Inset grows linearly from 0 on the first row toward C on the last. At scale 2 the
            // tag is 14 rows tall with C=8, so the last row is recessed round(8*13/14)=7 px. The
            // loop never runs when B==T, so the division cannot hit zero.
            int inset = Math.round(C * (py - T) / (float) (B - T)); // quanto mais embaixo, mais recuado
            g.fill(L, py, R - inset, py + 1, color);
        }
        ps.popPose();
        // The label is drawn after popPose, so it is back in virtual coordinates.
        s.tt(g, txt, x + 3, y + 1.5f, 5, 0xFFFFFFFF, true);
    }

    /** Linha de stat: label cinza, valor laranja, barra de progresso. */
    void statRow(GuiGraphics g, int x, int y, int labelW, int barW,
                 String label, String valor, float pct) {
        s.bt(g, label, x + labelW - s.btw(label, 6), y, 6, 0xFFC9D2DB);
        s.tt(g, valor, x + labelW + 5, y - 0.5f, 7.5f, ORANGE, true);
        int bx = x + labelW + 5 + Math.max(28, s.ttw(valor, 7.5f, true) + 5);
        // The bar's right end stays at x+labelW+27+barW and only its start moves. With barW=60 and
        // a short value, bx is 6 px past that base and bw=54. A long value eats into the bar, down
        // to a floor of 20 px.
        int bw = Math.max(20, barW - (bx - (x + labelW + 27)));
        g.fill(bx, y + 3, bx + bw, y + 4, 0x2EFFFFFF);
        // pct is clamped to 0..1, so out-of-range values show an empty or full bar.
        g.fill(bx, y + 3, bx + (int) (bw * Math.max(0, Math.min(1, pct))), y + 4, ORANGE);
    }

    /** Preço no estilo da loja: ícone cash/coins + número bold. Retorna fim X. */
    int price(GuiGraphics g, int x, int cy, boolean cash, String val, float fs) {
        LauncherBase.ico(g, cash ? "moeda-cash" : "moeda-coins", x, cy - 1, (int) (fs + 2));
        s.bt(g, val, x + fs + 4, cy, fs, TEXT);
        return (int) (x + fs + 4 + s.btw(val, fs));
    }

    /** Botão de moeda: sólido laranja (CASH) ou escuro com contorno (COINS), val + ícone
     *  desenhados juntos e centrados. Retorna a caixa [x,y,w,h,kind,idx]. */
    int[] moneyBtn(GuiGraphics g, boolean cash, long amount, int x, int y, int w, int h,
                   int kind, int idx, int mx, int my) {
        int[] b = box(x, y, w, h, kind, idx);
        boolean hover = LauncherBase.inside(b, mx, my);
        g.fill(x, y, x + w, y + h, cash ? (hover ? ORANGE2 : ORANGE) : (hover ? 0xFF263449 : 0xFF1C2733));
        if (!cash) LauncherBase.outline(g, x, y, w, h, hover ? 0xFF5F6D7C : 0xFF34404F, 1);
        // The amount is formatted by ShopData.num and suffixed with the currency name.
        String val = ShopData.num(amount) + (cash ? " CASH" : " COINS");
        // Text is 55% of the height, capped at 7.5, and the icon is 62%. For h=14 that gives
        // fs=7.5 and an icon of 8.
        float fs = Math.min(7.5f, h * 0.55f);
        int iconSz = (int) (h * 0.62f);
        int vw = s.ttw(val, fs, true);
        // The icon, a 4 px gap and the text are centred as one group. If the group is wider than
        // w, it starts left of x.
        int startX = x + (w - (iconSz + 4 + vw)) / 2;
        LauncherBase.ico(g, cash ? "moeda-cash" : "moeda-coins", startX, y + (h - iconSz) / 2, iconSz);
        // Vertical centring treats the text as 0.72×size tall, the same as solidBtn.
        s.tt(g, val, startX + iconSz + 4, y + (h - fs * 0.72f) / 2f - 0.5f, fs, 0xFFFFFFFF, true);
        return b;
    }

    /** Botão sólido centralizado; cor clareada no hover. Retorna a caixa. */
    int[] solidBtn(GuiGraphics g, String txt, int x, int y, int w, int h, int bg,
                   int fg, int kind, int idx, int mx, int my) {
        int[] b = box(x, y, w, h, kind, idx);
        g.fill(x, y, x + w, y + h,
                LauncherBase.inside(b, mx, my) ? LauncherBase.brighten(bg) : bg);
        float txtSize = Math.min(7.5f, h * 0.55f);
        s.tt(g, txt, x + (w - s.ttw(txt, txtSize, true)) / 2f,
                y + (h - txtSize * 0.72f) / 2f - 0.5f, txtSize, fg, true);
        return b;
    }

    // ===== hold-to-confirm =====
    void startHold(int[] box, Runnable action) {
        holdBox = box;
        holdStart = Util.getMillis();
        holdAction = action;
        LauncherBase.play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 0.5f);
    }

    /** Desenha a barra de progresso e dispara a ação ao completar (ou cancela
     *  ao soltar o botão). Chamar no FIM do render() da tela. */
    void tickHold(GuiGraphics g) {
        if (holdBox == null) return;
        // The button state is polled from GLFW every frame, so the hold is cancelled the moment
        // the left button is up, whatever screen receives the release.
        long win = Minecraft.getInstance().getWindow().getWindow();
        if (GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                != GLFW.GLFW_PRESS) {
            // Releasing early cancels, and the action is never run.
            holdBox = null; // soltou antes do fim
            return;
        }
        // Fraction of HOLD_MS held, capped at 1. After 750 ms p=0.5, and the overlay covers half
        // the box width.
        float p = Math.min(1, (Util.getMillis() - holdStart) / (float) HOLD_MS);
        int[] b = holdBox;
        g.fill(b[0], b[1], b[0] + (int) (b[2] * p), b[1] + b[3], 0x80FFFFFF);
        String hint = "SEGURE PARA CONFIRMAR";
        s.tt(g, hint, b[0] + (b[2] - s.ttw(hint, 5, true)) / 2f, b[1] - 7, 5, WHITE, true);
        if (p >= 1) {
            // The action is copied and the state cleared before it runs, so an action that calls
            // startHold again is not wiped out afterwards.
            Runnable a = holdAction;
            holdBox = null;
            holdAction = null;
            LauncherBase.play(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.6f);
            if (a != null) a.run();
        }
    }

    // ===== servidor (rota /arsenal/comprar) =====
    void buy(String item, String toastName, String moeda) {
        buy(item, toastName, moeda, 0);
    }

    /**
     * Compra (qtd>0 → envia a quantidade; senão item único). Limites ficam no servidor.
     * Feedback por toast; mostra o total "qtd" devolvido pelo servidor, senão
     * cai no qtd pedido.
     */
    void buy(String item, String toastName, String moeda, int qtd) {
        // Only item is encoded. qtd of 0 or below sends no qtd field, which makes it a single-item
        // purchase.
        String corpo = "item=" + PlayerData.enc(item) + "&moeda=" + moeda
                + (qtd > 0 ? "&qtd=" + qtd : "");
        PlayerData.action("/arsenal/comprar", corpo, r -> {
            if (r == null) { s.toast("Serviço de contas fora do ar. Tente de novo."); return; }
            if (r.has("erro")) { s.toast(r.get("erro").getAsString()); return; }
            LauncherBase.play(SoundEvents.PLAYER_LEVELUP, 1.4f, 0.6f);
            s.toast(qtd > 0
                    ? "✔ +" + qtd + " " + toastName + " • você tem "
                            + (r.has("qtd") ? r.get("qtd").getAsInt() : qtd)
                    : "✔ " + toastName + " agora é sua!");
            // Any currency other than "cash" updates the coins balance.
            if (moeda.equals("cash"))
                LauncherConfig.get().cash = ShopData.num(r.get("saldo").getAsLong());
            else
                LauncherConfig.get().coins = ShopData.num(r.get("saldo").getAsLong());
        });
    }

    /** Equipa o item no servidor. Toast só quando falha. */
    void equip(String item, String toastName) {
        // The body is the bare item string, not an "item=" field as in buy. Success is silent.
        PlayerData.action("/arsenal/equipar", item, r -> {
            if (r == null) { s.toast("Serviço de contas fora do ar. Tente de novo."); return; }
            if (r.has("erro")) { s.toast(r.get("erro").getAsString()); return; }
        });
    }

    static int classIndex(String id) {
        // An unknown or null id falls back to index 0, the first class.
        for (int i = 0; i < CLASS_IDS.length; i++) if (CLASS_IDS[i].equals(id)) return i;
        return 0;
    }

    // ===== item do kit de cada classe =====
    // {registry id, nome exibido, descrição curta}
    static final String[][] CLASS_ITEM = {
        {"tacz:ammo_box", "Caixa de munição",
            "Repõe 2 pentes de cada arma (primária e secundária). Em você ou, agachado, num aliado."},
        {"superbwarfare:medical_kit", "Kit médico",
            "Cura 40 de vida. Em você ou, agachado, num aliado."},
        {"superbwarfare:armor_plate", "Placa de armadura",
            "Repõe 50 de armadura, até o máximo das peças vestidas. Em você ou, agachado, num aliado."},
        {"minecraft:spyglass", "Luneta",
            "Mire 3 s num inimigo para marcá-lo com brilho vermelho por 4 s para o seu time."}};

    /** Desenha o item pelo registry id num quadrado px×px (16x16 escalado). */
    static void drawItem(GuiGraphics g, String id, float x, float y, float px) {
        // A null, unparsable or unregistered id draws nothing.
        ResourceLocation rl = id == null ? null : ResourceLocation.tryParse(id);
        if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl)) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // Items render at 16 px, so px=24 gives scale 1.5.
        g.pose().scale(px / 16f, px / 16f, 1);
        g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(rl)), 0, 0);
        g.pose().popPose();
    }

    /** Arte da arma em "armas", ou o fallback quando não há arquivo. */
    static String gunArt(String id, String fallback) {
        String p = Splash.file("armas", id);
        // A null lookup means there is no file, and the caller's fallback is used.
        return p != null ? p : fallback;
    }

}
