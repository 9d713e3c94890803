/*
 * Draws the four launcher tabs (shop, arsenal, profile and ranking) every frame and turns mouse
 * input into actions. Each draw call empties the list of clickable rectangles and refills it while
 * painting, so click() only tests against what was painted in the latest frame. Selection state
 * (shop sub-tab, class, category, item, grid row, skin focus) is kept in fields: click and scroll
 * change it, and the next draw reads it. A purchase is not sent on click. buy() arms a pending
 * action, and tickHold(), which runs at the end of every draw, fills the pressed button and runs
 * the action once the left button has been held for 1.5 s. Account requests for buying, equipping
 * and ranking use callbacks that only show toasts or update cached values.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/** As quatro abas da casca: Loja, Arsenal, Perfil e Ranking. */
final class LauncherTabs {
    /**
     * Colours are ARGB ints with alpha 0xFF, so they draw opaque. Where translucency is needed,
     * the code masks them with 0xFFFFFF and ORs in its own alpha byte.
     */
    private static final int ACCENT = 0xFFFF5A1F, CASH = 0xFF5CC8F0, MUTED = 0xFF93A1B0, DIM = 0xFF5F6D7C,
            TEXT = 0xFFE8EDF2, LINE = 0xFF2A313A;

    /** Destino do botao de compra: a loja online. */
    static final String SHOP_URL = "https://loja.example/shop/dayz";

    /** Abas internas da Loja. */
    private static final String[] SHOP_TABS = {"CASH", "DESTAQUES", "WARBOX", "VIP"};

    /** Classes exibidas no Arsenal. */
    private static final String[] CLASSES = {"FUZILEIRO", "MÉDICO", "ENGENHEIRO", "SNIPER"};

    /** Habilidades por classe: {nome, efeito, nome, efeito}. */
    private static final String[][] SKILLS = {
        {"Munição dupla", "Carrega o dobro de munição.", "Caixa de munição", "Reabastece aliados próximos a cada 90 s."},
        {"Kit médico", "Cura a si mesmo em combate.", "Cura em equipe", "Cura aliados próximos."},
        {"Claymore", "Coloca minas que explodem ao passar.", "+1 explosivo", "Recebe uma carga extra de explosivos."},
        {"Jetpack", "Pulo duplo para alcançar posições altas.", "Regeneração", "10 pt de vida a cada 5 s fora de combate."}};

    /** Categorias do Arsenal. */
    private static final String[] ARSENAL_TABS = {"PRIMÁRIA", "SECUNDÁRIA", "FACA", "ARMADURA", "EQUIP."};

    /** Rotulos dos atributos de arma. */
    private static final String[] STAT_NAMES = {"Dano", "Alcance", "Cadência", "Controle", "Mobilidade"};

    /** Tipos de ação de clique. */
    private static final int A_SHOPTAB = 1, A_PACK = 2, A_BUY = 3, A_CLASS = 4, A_WEAPON = 5,
                             A_WBUY = 6, A_SOON = 7, A_PERIOD = 8, A_CAT = 9, A_BOX = 10, A_PTAB = 11,
                             A_EQUIP = 12, A_EQUIP_ARMOR = 13, A_BUY_ARMOR_C = 14, A_BUY_ARMOR_CASH = 15,
                             A_WBUY_CASH = 16, A_SKINS = 17, A_SKIN_PICK = 18, A_SKIN_EQUIP = 19,
                             A_SKIN_BUY = 20;

    /**
     * Shared screen that supplies the text, width, fit, chip, solid, ghost, marquee and toast
     * helpers every tab draws with.
     */
    private final LauncherBase launcher;

    /** Botoes clicaveis do quadro em desenho: {x, y, w, h, acao, indice}. */
    private final List<int[]> boxes = new ArrayList<>();

    /** Subaba da Loja escolhida. */
    private int shopTab;
    /** Classe e arma escolhidas no Arsenal. */
    private int cls, weapon, caixa = 2, period, cat, ptab = 0;

    /** Enquanto a conta nao informa a primaria equipada, o Arsenal pousa no slot equipado; depois
     *  disso a escolha e do jogador e a pagina nao se move sozinha. */
    private boolean jumpToEquipped = true;

    /** Ultimo botao clicado; a compra segurada usa o retangulo dele. */
    private int[] lastClicked;
    /** Grade de skins aberta no painel direito e a linha em foco (-1 = aparencia padrao). */
    private boolean skinsOpen;
    /**
     * Index into the filtered skin list of the current weapon (see skinsOf), or -1 for the
     * weapon's default look. A_SKIN_PICK, A_SKIN_EQUIP and A_SKIN_BUY carry this same index as
     * their argument.
     */
    private int skinSel = -1;

    /** Primeira linha visivel do grid do Arsenal (duas linhas por vez). */
    private int gridRow;
    /** Area do grid do Arsenal no ultimo quadro, com a ultima linha rolavel em [4]; null fora do Arsenal. */
    private int[] gridBox;

    /**
     * The tabs keep no reference other than the launcher. All catalogue and account data is read
     * fresh from ShopData and PlayerData on each frame.
     */
    LauncherTabs(LauncherBase launcher) {
        this.launcher = launcher;
    }

    /** Volta a Loja para a sub-aba CASH. */
    void cash() { shopTab = 0; }

    /**
     * Copies only the first four values of r, so a wider array from a helper is fine. The stored
     * array is returned, so callers can read [2] (the width) to advance their layout. Boxes are
     * kept in paint order, which lets click() treat later entries as lying on top.
     */
    private int[] box(int[] r, int action, int arg) {
        int[] b = {r[0], r[1], r[2], r[3], action, arg};
        boxes.add(b);
        return b;
    }

    /**
     * Variant for a rectangle given as separate coordinates. It builds the four-value array and
     * registers it the same way.
     */
    private int[] box(int x, int y, int w, int h, int action, int arg) {
        return box(new int[]{x, y, w, h}, action, arg);
    }

    /**
     * Clearing boxes and gridBox first means a button or scroll area from the previously shown tab
     * can never be hit. Tabs 1 to 3 are the shop, arsenal and profile; any other value, including
     * 0, shows the ranking.
     */
    void draw(GuiGraphics g, int tab, int x, int y, int w, int h, int mx, int my) {
        boxes.clear();
        gridBox = null;
        switch (tab) {
            case 1 -> shop(g, x, y, w, h, mx, my);
            case 2 -> arsenal(g, x, y, w, h, mx, my);
            case 3 -> profile(g, x, y, w, h, mx, my);
            default -> ranking(g, x, y, w, h, mx, my);
        }
        // Runs after the tab content so the hold-to-buy progress fill is painted on top of the
        // button it belongs to.
        tickHold(g);
    }

    /** Scroll do mouse rola o grid do Arsenal uma linha por vez. */
    boolean scroll(int mx, int my, double delta) {
        // gridBox is only non-null after a frame that painted the arsenal grid, so the wheel is
        // ignored elsewhere and outside that area. Wheel down (negative delta) moves one row down,
        // clamped to [0, gridBox[4]]. Example: maxRow 2, gridRow 2, delta -1 gives min(2, 3) = 2,
        // so the grid stays put.
        if (gridBox == null || !LauncherBase.inside(gridBox, mx, my) || delta == 0) return false;
        gridRow = Math.max(0, Math.min(gridBox[4], gridRow + (delta < 0 ? 1 : -1)));
        return true;
    }

    /** Trata um clique; retorna se alguem foi acertado. */
    boolean click(int button, int mx, int my) {
        // Walks backwards so that the box painted last, which is the one visible on top, wins when
        // rectangles overlap. Only the first hit acts.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            int[] b = boxes.get(i);
            if (!LauncherBase.inside(b, mx, my)) continue;
            // Stored before the action runs because buy() reads it to know which button the hold
            // progress belongs to.
            lastClicked = b;
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3F, 0.4F);
            // Every index in b[5] refers to a list as it stood when the frame was painted. The
            // catalogue is fetched again here to resolve it.
            ShopData sh = ShopData.get();
            switch (b[4]) {
                case A_SHOPTAB -> shopTab = b[5];
                case A_PACK -> {
                    launcher.toast("Abrindo o pagamento no navegador (Pix ou cartão)...");
                    Util.getPlatform().openUri(SHOP_URL);
                }
                case A_BUY -> launcher.toast("Compras com Cash chegam em breve. Seu saldo: "
                    + LauncherConfig.get().cash + " Cash.");
                // Picking a class resets the item and grid position and allows the grid to jump to
                // the equipped primary again. PlayerData.classe is written before the server
                // replies because arsenal() overwrites cls from it on every frame. Without this
                // write, the old class would snap back until the account data changed.
                case A_CLASS -> {
                    cls = b[5];
                    weapon = 0;
                    gridRow = 0;
                    jumpToEquipped = true;
                    PlayerData.classe = CLASS_IDS[cls];
                    // Builds the toast from the upper-case label with only the first letter kept,
                    // e.g. "MÉDICO" becomes "Médico selecionado.".
                    equip("classe=" + CLASS_IDS[cls], CLASSES[cls].charAt(0)
                        + CLASSES[cls].substring(1).toLowerCase() + " selecionado.");
                }
                case A_WEAPON -> {
                    weapon = b[5];
                    // Closes the skin grid because it lists skins of the previously selected
                    // weapon.
                    skinsOpen = false;
                }
                // Arms a held purchase in Coins for the weapon at that index of the current
                // category list. Nothing is sent until tickHold sees the full hold.
                case A_WBUY -> buy(armas(sh).get(b[5]).id, armas(sh).get(b[5]).nome, "coins",
                    ShopData.num(armas(sh).get(b[5]).coins) + " Coins");
                case A_PERIOD -> period = b[5];
                // Re-clicking the active category chip keeps the selection. Only a real category
                // change returns the selection and grid to the first item.
                case A_CAT -> {
                    if (cat != b[5]) {
                        weapon = 0;
                        gridRow = 0;
                    }
                    cat = b[5];
                }
                case A_BOX -> caixa = b[5];
                case A_PTAB -> ptab = b[5];
                // Sends the equip request for a weapon of the current category, using the account
                // id encoded by PlayerData.enc.
                case A_EQUIP -> {
                    ShopData.Arma arma = armas(sh).get(b[5]);
                    equip("item=" + PlayerData.enc(arma.id), arma.nome + " equipada para TDM e FFA.");
                }
                case A_EQUIP_ARMOR -> {
                    ShopData.Armadura armadura = sh.armaduras.get(b[5]);
                    equip("item=" + PlayerData.enc(armadura.id), armadura.nome + " equipada.");
                }
                case A_BUY_ARMOR_C -> buy(sh.armaduras.get(b[5]).id, sh.armaduras.get(b[5]).nome, "coins",
                    ShopData.num(sh.armaduras.get(b[5]).coins) + " Coins");
                case A_BUY_ARMOR_CASH -> buy(sh.armaduras.get(b[5]).id, sh.armaduras.get(b[5]).nome, "cash",
                    sh.armaduras.get(b[5]).cash + " Cash");
                case A_WBUY_CASH -> buy(armas(sh).get(b[5]).id, armas(sh).get(b[5]).nome, "cash",
                    armas(sh).get(b[5]).cash + " Cash");
                // Toggles the grid and points skinSel at the skin currently mapped to this weapon,
                // or leaves it at -1 when none matches. Example: skins [a, b, c] with "b" equipped
                // gives skinSel 1.
                case A_SKINS -> {
                    skinsOpen = !skinsOpen;
                    skinSel = -1;
                    ShopData.Arma arma = armas(sh).get(weapon);
                    List<ShopData.Skin> ss = skinsOf(sh, arma.id);
                    String cur = PlayerData.skins.getOrDefault(arma.id, "");
                    for (int k = 0; k < ss.size(); k++) if (ss.get(k).id.equals(cur)) skinSel = k;
                }
                case A_SKIN_PICK -> skinSel = b[5];
                // A negative argument comes from the default-appearance row. The local mapping is
                // removed at once and the server gets the weapon id with a "padrao:" prefix. The
                // break leaves the switch early, and the click still counts as handled.
                case A_SKIN_EQUIP -> {
                    /* -1 = a aparencia padrao da arma: limpa o mapa local na hora. */
                    ShopData.Arma arma = armas(sh).get(weapon);
                    if (b[5] < 0) {
                        PlayerData.skins.remove(arma.id);
                        equip("item=" + PlayerData.enc("padrao:" + arma.id),
                            arma.nome + ": aparência padrão.");
                        break;
                    }
                    ShopData.Skin s = skinsOf(sh, arma.id).get(b[5]);
                    // The local map is updated before the server answers, so the grid shows the
                    // new skin as equipped straight away.
                    PlayerData.skins.put(arma.id, s.id);
                    equip("item=" + PlayerData.enc(s.id), s.nome + " equipada.");
                }
                case A_SKIN_BUY -> {
                    ShopData.Skin s = skinsOf(sh, armas(sh).get(weapon).id).get(b[5]);
                    // A skin with a Cash price is always bought with Cash. Only a zero Cash price
                    // falls back to Coins.
                    if (s.cash > 0) buy(s.id, s.nome, "cash", s.cash + " Cash");
                    else buy(s.id, s.nome, "coins", ShopData.num(s.coins) + " Coins");
                }
                // Covers A_SOON and any action code without its own case.
                default -> launcher.toast("Disponível em breve.");
            }
            // Any hit consumes the click, even when its action only shows a toast.
            return true;
        }
        return false;
    }

    // --------------------------------------------------------------------- Loja

    private void shop(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Sub-tab chips are laid out left to right, each one moved right by the previous chip's
        // width plus 5 px.
        ShopData sh = ShopData.get();
        int tx = x;
        for (int i = 0; i < SHOP_TABS.length; i++) {
            int[] c = launcher.chip(g, SHOP_TABS[i], tx, y, i == shopTab, mx, my);
            tx += box(c, A_SHOPTAB, i)[2] + 5;
        }
        // The content area starts 23 px below the chips and shrinks by the same amount.
        int cy = y + 23;
        int ch = h - 23;
        // shopTab 3 and any other value fall through to the VIP page.
        switch (shopTab) {
            case 0 -> shopCash(g, sh, x, cy, w, ch, mx, my);
            case 1 -> shopDestaques(g, sh, x, cy, w, ch, mx, my);
            case 2 -> shopWarbox(g, sh, x, cy, w, ch, mx, my);
            default -> shopVip(g, sh, x, cy, w, ch, mx, my);
        }
        /* "Alguém acabou de comprar": toast discreto flutuando no topo da casca. */
        purchaseToast(g, sh, x + w / 2 - 85, y - 2, 170);
    }

    /** Cartão que aparece e some de vez em quando, anunciando a compra de um jogador - prova social. */
    private void purchaseToast(GuiGraphics g, ShopData sh, int x, int y, int w) {
        // Timing comes from the clock alone: a 6 s cycle in which the card is visible for the
        // first 5.2 s. Alpha ramps up over the first 300 ms and down over the last 300 ms before
        // 5.2 s. Example: at 150 ms into the cycle, alpha is 0.5, the alpha byte is 120 and the
        // card sits 3 px higher.
        if (sh.ultimas.isEmpty()) return;
        long cicIdx = Util.getMillis();
        long on = cicIdx % 6000L;
        if (on > 5200L) return; // visivel 5,2 s a cada ciclo de 6 s
        float alpha = Math.min(Math.min(1f, on / 300f), Math.min(1f, (5200L - on) / 300f));
        // Converts the fade to an alpha byte ORed onto the plain RGB fill colours below.
        int al = (int) (alpha * 240) << 24;
        // Every new 6 s cycle shows the next entry of the recent purchases, wrapping around the
        // list.
        ShopData.Compra c = sh.ultimas.get((int) ((cicIdx / 6000L) % sh.ultimas.size()));
        int off = (int) ((1f - alpha) * 6); // sobe ao entrar e ao sair
        g.fill(x, y - off, x + w, y - off + 20, al | 0x111D29);
        g.fill(x, y - off, x + 2, y - off + 20, al | 0x5CC8F0);
        // The face and text use opaque colours, so they appear only once the card is more than 60
        // % faded in.
        if (alpha > 0.6f) {
            PlayerFaceRenderer.draw(g, PlayerPreview.skin(c.nome), x + 6, y + 4 - off, 12);
            String quem = launcher.fit(c.nome, 0.65F, true, 60);
            launcher.text(g, quem, x + 22, y + 7 - off, 0.65F, TEXT, true, false);
            int ox = x + 24 + launcher.width(quem, 0.65F, true);
            launcher.text(g, "adquiriu", ox, y + 7 - off, 0.65F, MUTED, false, false);
            int ix = ox + launcher.width("adquiriu ", 0.65F, false);
            // The item name gets whatever width is left after the name and verb, keeping 34 px on
            // the right for the timestamp.
            launcher.text(g, launcher.fit(c.item, 0.65F, true, x + w - 34 - ix), ix, y + 7 - off,
                0.65F, CASH, true, false);
            launcher.text(g, c.quando, x + w - 6 - launcher.width(c.quando, 0.5F, false), y + 8 - off,
                0.5F, DIM, false, false);
        }
    }

    /** Subaba CASH: pacotes + banner + top compradores + últimas compras. */
    private void shopCash(GuiGraphics g, ShopData sh, int x, int y, int w, int h, int mx, int my) {
        // The left 52 % holds a 3 x 2 grid of packs. Example: w = 600 gives left 312 and card
        // width (312 - 12) / 3 = 100.
        int left = (int) (w * 0.52F), gap = 6;
        int cw = (left - gap * 2) / 3, ch2 = (h - gap) / 2;
        // Shows at most six packs; further entries are not shown.
        for (int i = 0; i < Math.min(6, sh.pacotes.size()); i++) {
            ShopData.Pacote p = sh.pacotes.get(i);
            // i % 3 picks the column and i / 3 the row, so packs 0 to 2 fill the top row and 3 to
            // 5 the bottom row.
            int bx = x + i % 3 * (cw + gap), by = y + i / 3 * (ch2 + gap);
            // The whole card is registered as one A_PACK box and tested for hover right away. A
            // click anywhere on the card, including the price button painted inside it, opens the
            // payment page.
            boolean hov = LauncherBase.inside(box(bx, by, cw, ch2, A_PACK, i), mx, my);
            // A pack tagged "MAIS VENDIDO" keeps the accent border even when not hovered.
            boolean destaque = "MAIS VENDIDO".equals(p.tag);
            LauncherBase.card(g, bx, by, cw, ch2);
            if (destaque || hov) LauncherBase.border(g, bx, by, cw, ch2, ACCENT);
            if (!p.tag.isEmpty()) {
                int tw = launcher.width(p.tag, 0.55F, true) + 8;
                g.fill(bx + cw - tw, by, bx + cw, by + 10, ACCENT);
                launcher.text(g, p.tag, bx + cw - tw + 4, by + 3, 0.55F, 0xFF080D14, true, false);
            }
            /* Miniatura do pacote (assets/rizomaui/textures/cash/cashN.png), so quando sobra espaco. */
            int sz = Math.min(ch2 - 58, cw - 30);
            // Pack 0 uses cash1, and the tier stops growing after the sixth pack (cash6).
            if (sz > 8) blit(g, cashIcon(1 + Math.min(5, i)), bx + (cw - sz) / 2, by + 10, sz);
            launcher.text(g, ShopData.num(p.cash), bx + (cw - launcher.width(ShopData.num(p.cash), 1.5F, true)) / 2F,
                by + ch2 - 46, 1.5F, CASH, true, false);
            // The bonus line is measured with the same string it prints so it stays centred.
            launcher.text(g, p.bonus > 0 ? "Cash • +" + ShopData.num(p.bonus) + " bônus" : "Cash",
                bx + (cw - launcher.width(p.bonus > 0 ? "Cash • +" + ShopData.num(p.bonus) + " bônus" : "Cash", 0.55F, false)) / 2F,
                by + ch2 - 33, 0.55F, MUTED, false, false);
            launcher.solid(g, "R$ " + p.preco, bx + 6, by + ch2 - 22, cw - 12, 16, hov ? 0xFFFF7A45 : ACCENT, 0xFFFFFFFF, 0.8F, mx, my);
        }
        /* Coluna da direita: banner da promo + top compradores + últimas compras. */
        int rx = x + left + 8, rw = x + w - rx, bh = (int) (h * 0.52F);
        LauncherBase.card(g, rx, y, rw, bh);
        /* Arte da promocao (loja/banner), cobrindo o card; o degrade escurece a base para o texto. */
        String loja = Splash.file("loja", "banner");
        // Splash.file gives null when no local banner exists; only the card background shows then.
        if (loja != null) Splash.drawCover(g, loja, rx + 1, y + 1, rw - 2, bh - 2);
        // A gradient from clear to mostly opaque over the bottom two thirds keeps the promo text
        // readable on any art.
        g.fillGradient(rx + 1, y + bh / 3, rx + rw - 1, y + bh - 1, 0x080D14, 0xE6080D14);
        launcher.text(g, sh.promo.tag, rx + 12, y + bh - 44, 0.7F, ACCENT, true, false);
        launcher.text(g, launcher.fit(sh.promo.titulo, 1.8F, true, rw - 24), rx + 12, y + bh - 34, 1.8F, TEXT, true, true);
        launcher.text(g, launcher.fit(sh.promo.texto, 0.6F, false, rw - 24), rx + 12, y + bh - 14, 0.6F, MUTED, false, false);

        // Below the banner, the rest is split into two equal cards: top buyers and latest
        // purchases.
        int by = y + bh + 8, bh2 = h - bh - 8;
        int top = (rw - 8) / 2;
        LauncherBase.card(g, rx, by, top, bh2);
        launcher.text(g, "TOP COMPRADORES DO MÊS", rx + 8, by + 7, 0.6F, ACCENT, true, false);
        LauncherBase.icon(g, "trofeu", rx + top - 18, by + 4, 12);
        // One colour per podium place, indexed by position 0 to 2.
        int[] medal = {ACCENT, 0xFFC9D2DB, 0xFFC98B4F};
        // Rows share the card height, but never closer than 16 px.
        int step = Math.max(16, (bh2 - 30) / 3);
        for (int i = 0; i < Math.min(3, sh.top.size()); i++) {
            ShopData.Top t = sh.top.get(i);
            int ry = by + 18 + i * step;
            g.fill(rx + 8, ry, rx + 20, ry + 12, medal[i]);
            launcher.text(g, String.valueOf(i + 1), rx + 12, ry + 3, 0.7F, 0xFF080D14, true, false);
            PlayerFaceRenderer.draw(g, PlayerPreview.skin(t.nome), rx + 24, ry, 12);
            launcher.text(g, launcher.fit(t.nome, 0.65F, true, top - 48), rx + 40, ry, 0.65F, TEXT, true, false);
            launcher.text(g, "Patente " + t.patente, rx + 40, ry + 7, 0.5F, DIM, false, false);
        }
        int ux = rx + top + 8;
        LauncherBase.card(g, ux, by, rw - top - 8, bh2);
        launcher.text(g, "ÚLTIMAS COMPRAS", ux + 8, by + 7, 0.6F, ACCENT, true, false);
        int lw2 = rw - top - 8;
        // Up to four purchase rows share the height, each at least 12 px tall.
        int lstep = Math.max(12, (bh2 - 22) / 4);
        for (int i = 0; i < Math.min(4, sh.ultimas.size()); i++) {
            ShopData.Compra c = sh.ultimas.get(i);
            int ry = by + 18 + i * lstep;
            // Separator lines are drawn only between rows, not above the first one.
            if (i > 0) g.fill(ux + 6, ry - 2, ux + lw2 - 6, ry - 1, LINE);
            PlayerFaceRenderer.draw(g, PlayerPreview.skin(c.nome), ux + 8, ry, 9);
            launcher.text(g, launcher.fit(c.nome, 0.6F, true, lw2 / 2 - 24), ux + 20, ry + 2, 0.6F, TEXT, true, false);
            launcher.text(g, c.item, ux + lw2 - 8 - launcher.width(c.item, 0.6F, true), ry + 2, 0.6F, CASH, true, false);
        }
    }

    /** Subaba DESTAQUES: destaque grande à esquerda + até 5 menores. */
    private void shopDestaques(GuiGraphics g, ShopData sh, int x, int y, int w, int h, int mx, int my) {
        /* "RENOVA EM HH:MM:SS" indo a zero. Some quando o pacote nao informa o timestamp. */
        long ms = Math.max(0, sh.destaquesRenovam - System.currentTimeMillis());
        long s = ms / 1000;
        String cronom = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        // A timestamp of zero or less hides the badge. It is drawn above the content, in the chip
        // row.
        if (sh.destaquesRenovam > 0) {
            int tw = launcher.width(cronom, 1.0F, true) + launcher.width("RENOVA EM ", 0.6F, true) + 18;
            LauncherBase.card(g, x + w - tw, y - 23, tw, 16);
            launcher.text(g, "RENOVA EM", x + w - tw + 7, y - 18, 0.6F, MUTED, true, false);
            LauncherBase.icon(g, "relogio", x + w - tw - 18, y - 23, 16);
            launcher.text(g, cronom, x + w - 7 - launcher.width(cronom, 1.0F, true), y - 19, 1.0F, ACCENT, true, false);
        }
        // With no highlighted items, only the countdown badge (if any) is drawn.
        if (sh.destaques.isEmpty()) return;
        // Item 0 takes a full-height card 39 % wide. Items 1 to 5 fill the rest: three narrow
        // cards on top and two wider cards below.
        int big = (int) (w * 0.39F), gap = 6;
        item(g, sh.destaques.get(0), 0, x, y, big, h, true, mx, my);
        int sx = x + big + 8, sw = x + w - sx;
        int cw = (sw - gap * 2) / 3, ch = (h - gap) / 2;
        for (int i = 1; i < Math.min(6, sh.destaques.size()); i++) {
            int col = i - 1;
            // Columns 0 to 2 step by narrow-card width. Columns 3 and 4 restart at sx and step by
            // half the area, so the bottom pair fills the same width as the top three.
            int bx = sx + (col < 3 ? col * (cw + gap) : (col - 3) * ((sw - gap) / 2 + gap));
            int bw = col < 3 ? cw : (sw - gap) / 2;
            int by = y + (col < 3 ? 0 : ch + gap);
            item(g, sh.destaques.get(i), i, bx, by, bw, ch, false, mx, my);
        }
    }

    /** Cartão de um item da loja (destaque ou menor). {@code idx} casa com a arte do fallback. */
    private void item(GuiGraphics g, ShopData.Item i, int idx, int x, int y, int w, int h, boolean big, int mx, int my) {
        // The rarity colour drives the label, a faint bottom-up tint (alpha 0x22) and a 2 px
        // stripe along the bottom edge.
        int cor = ShopData.cor(i.raridade);
        LauncherBase.card(g, x, y, w, h);
        g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, 0x00000000, (cor & 0xFFFFFF) | 0x22000000);
        g.fill(x, y + h - 2, x + w, y + h, cor);
        // Height kept free at the bottom for the type, name, price and button. The art only uses
        // the space above it.
        int infoH = big ? 54 : 40;
        /* A arte da pasta loja/ ({@code item0}..{@code item5}, um por cartao) substitui a do pacote e
         * cobre a area acima do texto. */
        String arte = Splash.file("loja", "item" + idx);
        // Local art by card index wins. Otherwise the catalogue art is drawn inset, and with
        // neither, only the tint shows.
        if (arte != null) Splash.drawCover(g, arte, x + 1, y + 1, w - 2, h - infoH - 2);
        else if (!i.arte.isEmpty()) Splash.draw(g, i.arte, x + 10, y + 16, w - 20, h - infoH - 24);
        launcher.text(g, i.raridade.toUpperCase(), x + 8, y + 7, 0.6F, cor, true, false);
        float fs = big ? 1.5F : 0.85F;
        launcher.text(g, i.tipo, x + 8, y + h - infoH + 2, big ? 0.65F : 0.5F, DIM, false, false);
        /* Nome em marquee: rola enquanto o cursor esta sobre o cartao. */
        launcher.marquee(g, i.nome, x + 8, y + h - infoH + (big ? 12 : 9), fs, true, TEXT,
            w - 16, mx >= x && mx < x + w && my >= y && my < y + h);
        launcher.text(g, ShopData.num(i.cash) + " Cash", x + 8, y + h - (big ? 20 : 14), big ? 1.1F : 0.75F, CASH, true, false);
        int bw = big ? 70 : 42, bh = big ? 16 : 12;
        // The buy button only leads to the A_BUY "coming soon" toast, which also shows the
        // balance.
        box(launcher.solid(g, "COMPRAR", x + w - 8 - bw, y + h - 8 - bh, bw, bh, CASH, 0xFF06121A, big ? 0.75F : 0.55F, mx, my),
            A_BUY, idx);
    }

    /** Subaba WARBOX: caixas + fragmentos + o que pode sair. */
    private void shopWarbox(GuiGraphics g, ShopData sh, int x, int y, int w, int h, int mx, int my) {
        // The left half holds up to three boxes, each 64 % of the height, and the fragments strip
        // below them.
        int left = (int) (w * 0.50F), gap = 6;
        int cw = (left - gap * 2) / 3, ch2 = (int) (h * 0.64F);
        for (int i = 0; i < Math.min(3, sh.caixas.size()); i++) {
            ShopData.Caixa c = sh.caixas.get(i);
            int cor = ShopData.cor(c.raridade);
            int bx = x + i * (cw + gap);
            // Registered before painting so the same frame's hover test can pick the border.
            int[] box = box(bx, y, cw, ch2, A_BOX, i);
            LauncherBase.card(g, bx, y, cw, ch2);
            // The focused box (caixa, 2 at start) or a hovered one gets a border in its rarity
            // colour.
            if (i == caixa || LauncherBase.inside(box, mx, my)) LauncherBase.border(g, bx, y, cw, ch2, cor);
            String caixaArte = Splash.file("loja", "warbox" + (i + 1));
            // The art square is the smaller of card width minus 24 and card height minus 80.
            // Without art, a tinted framed square of that size is drawn.
            int sz = Math.min(cw - 24, ch2 - 80);
            if (caixaArte != null) {
                Splash.drawCover(g, caixaArte, bx + (cw - sz) / 2, y + 10, sz, sz);
            } else {
                g.fill(bx + (cw - sz) / 2, y + 10, bx + (cw + sz) / 2, y + 10 + sz, (cor & 0xFFFFFF) | 0x30000000);
                LauncherBase.border(g, bx + (cw - sz) / 2, y + 10, sz, sz, cor);
            }
            int ty = y + 16 + sz;
            launcher.text(g, c.raridade.toUpperCase(), bx + (cw - launcher.width(c.raridade.toUpperCase(), 0.55F, true)) / 2F, ty, 0.55F, cor, true, false);
            launcher.text(g, launcher.fit(c.nome.toUpperCase(), 0.8F, true, cw - 8), bx + (cw - launcher.width(launcher.fit(c.nome.toUpperCase(), 0.8F, true, cw - 8), 0.8F, true)) / 2F, ty + 9, 0.8F, TEXT, true, false);
            // A Coins price is shown when present; otherwise the Cash price, in the Cash colour.
            String preco = c.coins > 0 ? ShopData.num(c.coins) + " Coins" : ShopData.num(c.cash) + " Cash";
            launcher.text(g, preco, bx + (cw - launcher.width(preco, 0.8F, true)) / 2F, ty + 20, 0.8F, c.coins > 0 ? ACCENT : CASH, true, false);
            box(launcher.solid(g, "ABRIR", bx + 6, y + ch2 - 22, cw - 12, 16, c.coins > 0 ? ACCENT : CASH, 0xFF0A0F15, 0.75F, mx, my), A_BUY, i);
        }
        /* Faixa de fragmentos. */
        int fy = y + ch2 + 8;
        LauncherBase.card(g, x, fy, left, h - ch2 - 8);
        launcher.text(g, "FRAGMENTOS", x + 10, fy + 8, 0.65F, ACCENT, true, false);
        LauncherBase.icon(g, "fragmento", x + left - 120, fy + 20, 20);
        launcher.text(g, "Item repetido vira fragmento", x + left - 10 - launcher.width("Item repetido vira fragmento", 0.55F, false), fy + 9, 0.55F, MUTED, false, false);
        launcher.text(g, "0", x + 10, fy + 22, 1.6F, TEXT, true, false);
        launcher.text(g, "/ 1.000", x + 14 + launcher.width("0", 1.6F, true), fy + 27, 0.7F, MUTED, false, false);
        LauncherBase.bar(g, x + 10, fy + 40, left - 120, 0, 0xFFB07CF0);
        launcher.text(g, "Com 1.000 você escolhe um Lendário da temporada", x + 10, fy + 46, 0.5F, DIM, false, false);
        box(launcher.ghost(g, "TROCAR", x + left - 90, fy + 22, 80, 18, 0.7F, mx, my), A_SOON, 0);

        /* Coluna da direita: o que pode sair da caixa em foco. */
        ShopData.Caixa c = sh.caixas.isEmpty() ? null : sh.caixas.get(Math.min(caixa, sh.caixas.size() - 1));
        int rx = x + left + 8, rw = x + w - rx;
        LauncherBase.card(g, rx, y, rw, h);
        if (c == null) return;
        launcher.text(g, launcher.fit(c.nome.toUpperCase() + " — O QUE PODE SAIR", 0.7F, true, rw - 20), rx + 10, y + 8, 0.7F, ACCENT, true, false);
        launcher.text(g, "Chances reais. Itens visuais: não mudam os atributos das armas.", rx + 10, y + 19, 0.5F, MUTED, false, false);
        // The list height is split evenly between the odds rows, each at least 26 px. Math.max(1,
        // ...) avoids dividing by zero for an empty list.
        int lstep = Math.max(26, (h - 62) / Math.max(1, c.chances.size()));
        for (int i = 0; i < c.chances.size(); i++) {
            ShopData.Chance cc = c.chances.get(i);
            int cor = ShopData.cor(cc.raridade);
            int ly = y + 32 + i * lstep;
            if (i > 0) g.fill(rx + 8, ly - 2, rx + rw - 8, ly - 1, LINE);
            // Coloured rarity marker on the left of each row, ending 6 px above the next row.
            g.fill(rx + 10, ly + 2, rx + 12, ly + lstep - 6, cor);
            launcher.text(g, cc.raridade.toUpperCase(), rx + 18, ly + 3, 0.6F, cor, true, false);
            launcher.text(g, cc.chance, rx + 18, ly + 11, 1.1F, TEXT, true, false);
            launcher.text(g, launcher.fit(cc.itens, 0.55F, false, rw - 90), rx + 74, ly + 8, 0.55F, MUTED, false, false);
        }
        /* A garantia fica visivel no proprio painel. */
        g.fill(rx + 8, y + h - 24, rx + rw - 8, y + h - 23, LINE);
        // The pity count comes from the shop data.
        launcher.text(g, "Garantia: a cada " + sh.garantia + " caixas sem Lendária, a próxima é Lendária.",
            rx + 10, y + h - 15, 0.5F, MUTED, false, false);
    }

    /** Subaba VIP: até 3 cartões + sidebar. */
    private void shopVip(GuiGraphics g, ShopData sh, int x, int y, int w, int h, int mx, int my) {
        // The sidebar takes 27 %. n stays between 1 and 3, so with an empty list the width is
        // computed for one card, but the loop guard draws none.
        int side = (int) (w * 0.27F), gap = 6;
        int n = Math.max(1, Math.min(3, sh.vips.size()));
        int cw = (w - side - 8 - gap * (n - 1)) / n;
        for (int i = 0; i < n && i < sh.vips.size(); i++) {
            ShopData.Vip vp = sh.vips.get(i);
            // Parses the VIP's colour string, using the Cash colour when it cannot be parsed.
            int cor = ShopData.hex(vp.cor, CASH);
            int bx = x + i * (cw + gap);
            LauncherBase.card(g, bx, y, cw, h);
            g.fill(bx, y, bx + cw, y + 2, cor);
            if (vp.destaque) {
                LauncherBase.border(g, bx, y, cw, h, cor);
                String tag = "MAIS ESCOLHIDO";
                int tw = launcher.width(tag, 0.55F, true) + 8;
                g.fill(bx + cw - tw, y + 2, bx + cw, y + 12, ACCENT);
                launcher.text(g, tag, bx + cw - tw + 4, y + 5, 0.55F, 0xFF080D14, true, false);
            }
            /* Miniatura do VIP (loja/vipN). */
            String artVip = Splash.file("loja", "vip" + (i + 1));
            // The art square is at most 44 px and shrinks on narrow cards.
            int sz = Math.min(44, cw - 40);
            if (artVip != null) {
                Splash.drawCover(g, artVip, bx + (cw - sz) / 2, y + 14, sz, sz);
            } else {
                g.fill(bx + (cw - sz) / 2, y + 14, bx + (cw + sz) / 2, y + 14 + sz, (cor & 0xFFFFFF) | 0x30000000);
                LauncherBase.border(g, bx + (cw - sz) / 2, y + 14, sz, sz, cor);
            }
            int ty = y + 20 + sz;
            launcher.text(g, "VIP", bx + (cw - launcher.width("VIP", 0.6F, true)) / 2F, ty, 0.6F, cor, true, false);
            launcher.text(g, vp.nome.toUpperCase(), bx + (cw - launcher.width(vp.nome.toUpperCase(), 1.6F, true)) / 2F, ty + 9, 1.6F, TEXT, true, false);
            launcher.text(g, ShopData.num(vp.cash) + " Cash", bx + (cw - launcher.width(ShopData.num(vp.cash) + " Cash", 1.0F, true)) / 2F, ty + 26, 1.0F, CASH, true, false);
            launcher.text(g, vp.dias + " dias", bx + (cw - launcher.width(vp.dias + " dias", 0.5F, false)) / 2F, ty + 37, 0.5F, DIM, false, false);
            int ly = ty + 48;
            // Benefits are 12 px apart and stop once a line would reach the 36 px kept for the
            // subscribe button, so long lists are cut.
            for (int i2 = 0; i2 < vp.beneficios.size() && ly < y + h - 36; i2++, ly += 12) {
                if (i2 > 0) g.fill(bx + 8, ly - 3, bx + cw - 8, ly - 2, LINE);
                /* Icone "check"; sem ele, o glifo "✔". */
                if (!LauncherBase.icon(g, "check", bx + 8, ly - 1, 8))
                    launcher.text(g, "✔", bx + 9, ly, 0.6F, cor, false, false);
                launcher.text(g, launcher.fit(vp.beneficios.get(i2), 0.55F, false, cw - 30), bx + 19, ly + 1, 0.55F, TEXT, false, false);
            }
            // The featured plan gets the accent button. Every subscribe button only leads to
            // A_BUY.
            box(launcher.solid(g, "ASSINAR " + vp.nome.toUpperCase(), bx + 8, y + h - 26, cw - 16, 18, vp.destaque ? ACCENT : CASH, 0xFF0A0F15, 0.7F, mx, my), A_BUY, i);
        }
        /* Sidebar. */
        int rx = x + w - side;
        // The sidebar text is fixed; only the gift button is clickable, and it yields the "coming
        // soon" toast.
        LauncherBase.card(g, rx, y, side, h);
        launcher.text(g, "SEU VIP", rx + 10, y + 9, 0.65F, ACCENT, true, false);
        launcher.text(g, "Sem VIP", rx + 10, y + 22, 1.2F, TEXT, true, false);
        launcher.text(g, "Assine e ganhe os bônus na hora.", rx + 10, y + 36, 0.5F, MUTED, false, false);
        launcher.text(g, "COMO FUNCIONA", rx + 10, y + 54, 0.65F, ACCENT, true, false);
        String[] como = {"Vale no DayZ, TDM e FFA.", "Renovar soma mais dias.", "Trocar de plano aproveita os dias.", "Nenhum VIP dá dano, vida ou arma."};
        for (int i = 0; i < como.length; i++)
            launcher.text(g, launcher.fit("• " + como[i], 0.5F, false, side - 20), rx + 10, y + 66 + i * 10, 0.5F, MUTED, false, false);
        launcher.text(g, "PRESENTEAR", rx + 10, y + h - 46, 0.65F, ACCENT, true, false);
        LauncherBase.icon(g, "presente", rx + side - 26, y + h - 50, 16);
        launcher.text(g, "Envie um VIP para um amigo.", rx + 10, y + h - 36, 0.5F, MUTED, false, false);
        box(launcher.ghost(g, "PRESENTEAR", rx + 10, y + h - 26, side - 20, 18, 0.7F, mx, my), A_SOON, 0);
    }

    // ------------------------------------------------------- Compra com Cash

    private String confirmKey = "";
    private long confirmAt;
    /** Clique precisa ser SEGURADO por 1,5s pra disparar a compra real. {@link #lastClicked} e o
     *  botao do clique atual (populado por {@link #click}). Progresso desenhado via {@link #tickHold}
     *  por frame; mouse solto recolhe. */
    private static final long HOLD_MS = 1500;
    /**
     * Non-null while a purchase is armed. It is the same array object as the pressed box, so
     * clearing the box list on the next draw does not move the progress fill.
     */
    private int[] holdBox;
    /**
     * Clock time when the hold started, compared against HOLD_MS in tickHold.
     */
    private long holdStart;
    /**
     * Purchase to run after a full hold. A newer buy() replaces it.
     */
    private Runnable holdAction;

    /** Arma {@code doBuy}: {@link #tickHold} dispara a compra quando o botao fica segurado ate o fim. */
    private void buy(String itemId, String itemName, String moeda, String preco) {
        // buy() is only reached from click(), so lastClicked is always the button just pressed.
        holdBox = lastClicked;
        holdStart = Util.getMillis();
        holdAction = () -> doBuy(itemId, itemName, moeda, preco);
    }

    /** Desenha o fill de progresso do hold e cumpre a acao quando chega a 100%. */
    void tickHold(GuiGraphics g) {
        // No armed purchase means nothing to paint.
        if (holdBox == null) return;
        long win = Minecraft.getInstance().getWindow().getWindow();
        // Reads the live left-button state from GLFW every frame. As soon as it is not pressed,
        // the armed purchase is dropped without running.
        if (GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) != GLFW.GLFW_PRESS) {
            holdBox = null;
            return;
        }
        // Progress runs from 0 to 1 over HOLD_MS. Example: 750 ms held gives 0.5, so half the
        // button width is covered.
        float p = Math.min(1F, (Util.getMillis() - holdStart) / (float) HOLD_MS);
        g.fill(holdBox[0], holdBox[1], holdBox[0] + (int) (holdBox[2] * p), holdBox[1] + holdBox[3],
            0x66FFFFFF);
        String hint = "SEGURE PARA COMPRAR";
        // The hint is centred over the button, 7 px above it.
        launcher.text(g, hint, holdBox[0] + (holdBox[2] - launcher.width(hint, 0.5F, true)) / 2F,
            holdBox[1] - 7, 0.5F, TEXT, true, false);
        // The fields are cleared before the action runs, so the purchase cannot fire twice on
        // later frames even though the button is still held.
        if (p >= 1F) {
            Runnable action = holdAction;
            holdBox = null;
            holdAction = null;
            if (action != null) action.run();
        }
    }

    private void doBuy(String itemId, String itemName, String moeda, String preco) {
        // Sends the buy request with the encoded item id and the currency. A null reply means no
        // response and only shows an error toast. A reply with "erro" shows the server's message.
        // Otherwise a level-up sound and toast play, and the formatted "saldo" replaces the cached
        // balance of the currency used.
        PlayerData.action("/arsenal/comprar", "item=" + PlayerData.enc(itemId) + "&moeda=" + moeda, r -> {
            if (r == null) { launcher.toast("Serviço de contas fora do ar. Tente de novo."); return; }
            if (r.has("erro")) { launcher.toast(r.get("erro").getAsString()); return; }
            LauncherBase.play(SoundEvents.PLAYER_LEVELUP, 1.4F, 0.6F);
            launcher.toast("✔ " + itemName + " agora é sua!");
            if (moeda.equals("cash")) LauncherConfig.get().cash = ShopData.num(r.get("saldo").getAsLong());
            else LauncherConfig.get().coins = ShopData.num(r.get("saldo").getAsLong());
        });
    }

    /** Equipa um item ou escolhe a classe na conta. {@code payload} ja vem no formato
     *  {@code "item=<enc>"} ou {@code "classe=<id>"}; {@code sucesso} null = sem toast. */
    private void equip(String payload, String sucesso) {
        // Same reply handling as doBuy. With no error, the success text is shown only when one was
        // given.
        PlayerData.action("/arsenal/equipar", payload, r -> {
            if (r == null) { launcher.toast("Serviço de contas fora do ar. Tente de novo."); return; }
            if (r.has("erro")) { launcher.toast(r.get("erro").getAsString()); return; }
            if (sucesso != null) launcher.toast(sucesso);
        });
    }

    /** Class selecionada -> class id do servidor (mesma ordem de CLASSES). */
    private static final String[] CLASS_IDS = {"fuzileiro", "medico", "engenheiro", "sniper"};

    /** Skins registradas para uma arma. */
    private static List<ShopData.Skin> skinsOf(ShopData sh, String armaId) {
        // Keeps catalogue order. Skin indices used by clicks are positions in this filtered list,
        // so every caller rebuilds it the same way to resolve them.
        List<ShopData.Skin> out = new ArrayList<>();
        for (ShopData.Skin s : sh.skins)
            if (s.arma.equals(armaId)) out.add(s);
        return out;
    }

    /** Grade de skins que abre no painel direito: uma linha por skin, com o estado na ponta. */
    private void skinList(GuiGraphics g, ShopData.Arma arma, List<ShopData.Skin> skins,
                          int x, int y, int w, int maxY, int mx, int my) {
        // The skin id mapped to this weapon; empty means the default appearance is in use.
        String cur = PlayerData.skins.getOrDefault(arma.id, "");
        launcher.text(g, "SKINS • " + arma.nome.toUpperCase(), x + 10, y, 0.6F, ACCENT, true, false);
        /* Primeira linha (-1) = a aparencia padrao da arma. */
        int row = 22, ry = y + 10;
        // Starts at -1 for the default row and stops when the next row would pass maxY. Skins that
        // do not fit are not shown and cannot be scrolled to.
        for (int i = -1; i < skins.size() && ry + row <= maxY; i++, ry += row + 3) {
            ShopData.Skin s = i < 0 ? null : skins.get(i);
            // Each row is a pick box whose argument is its index, so the default row sets skinSel
            // back to -1.
            int[] bx = box(x + 10, ry, w - 20, row, A_SKIN_PICK, i);
            boolean sel = i == skinSel, hov = LauncherBase.inside(bx, mx, my);
            g.fill(x + 10, ry, x + w - 10, ry + row, sel ? 0x1AFF5A1F : hov ? 0x0FFFFFFF : 0x08FFFFFF);
            LauncherBase.border(g, x + 10, ry, w - 20, row, sel ? ACCENT : LINE);
            int cor = s == null ? MUTED : ShopData.cor(s.raridade);
            g.fill(x + 11, ry + row - 2, x + w - 11, ry + row - 1, cor);
            // The default row uses the weapon's own art; skin rows use art named by the skin id.
            String art = Splash.file("armas", s == null ? arma.id : s.id);
            if (art != null) Splash.draw(g, art, x + 14, ry + 2, 46, row - 5);
            launcher.marquee(g, s == null ? "Padrão" : s.nome, x + 66, ry + 4, 0.65F, true, TEXT,
                w - 130, sel || hov);
            launcher.text(g, s == null ? "Comum" : s.raridade, x + 66, ry + 13, 0.5F, cor,
                false, false);
            // The default row counts as equipped when no skin is mapped, and always counts as
            // owned.
            boolean equipada = s == null ? cur.isEmpty() : s.id.equals(cur);
            boolean emConta = s == null || PlayerData.itens.contains(s.id);
            // The state label goes: equipped, then owned, then the Cash price when above zero,
            // otherwise Coins.
            String op = equipada ? "● EQUIPADA"
                      : emConta ? "NA CONTA"
                      : s.cash > 0 ? s.cash + " CASH" : ShopData.num(s.coins) + " COINS";
            int opCor = equipada ? 0xFF3FBF7A
                       : emConta ? MUTED
                       : s.cash > 0 ? CASH : ACCENT;
            launcher.text(g, op, x + w - 14 - launcher.width(op, 0.55F, true), ry + 8, 0.55F, opCor, true, false);
        }
    }

    /** Armas da categoria atual; as primarias sao filtradas pela classe escolhida. */
    private List<ShopData.Arma> armas(ShopData sh) {
        // Category 2 is knives and 1 is secondaries. Every other value, including armour (3), gets
        // the primary list.
        if (cat == 2) return sh.facas;
        if (cat == 1) return sh.secundarias;
        /* Filtra pela classe atual; se nenhuma arma bate, cai na lista inteira. */
        List<ShopData.Arma> out = new ArrayList<>();
        for (ShopData.Arma arma : sh.armas) {
            if (CLASS_IDS[cls].equals(arma.classeId)) out.add(arma);
        }
        // Returns only primaries whose class matches the selected class. If none match, the whole
        // primary list is returned, so the grid is not left empty.
        return out.isEmpty() ? sh.armas : out;
    }

    /** Aba ARSENAL: coluna de classe e habilidades a esquerda, chips de categoria e grid de cards
     *  (3 colunas, 2 linhas visiveis) no meio, e o painel de detalhes e compra a direita. */
    private void arsenal(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Reads the catalogue and refreshed account data. Everything below is rebuilt each frame
        // from these values and the selection fields.
        ShopData sh = ShopData.get();
        PlayerData.refresh(false);
        int patente = PlayerData.patente;
        /* Classe que a conta reporta vence a selecao local. */
        for (int k = 0; k < CLASS_IDS.length; k++) if (CLASS_IDS[k].equals(PlayerData.classe)) cls = k;
        /* Coluna da classe + habilidades embaixo dela. */
        int cw = 118;
        int rx = x + cw + 8;
        LauncherBase.card(g, x, y, cw, h);
        launcher.text(g, "CLASSE", x + 8, y + 8, 0.65F, ACCENT, true, false);
        for (int i = 0; i < CLASSES.length; i++) {
            // Class rows are 24 px apart with a 1 px line on top, leaving 23 px of clickable row.
            int cy = y + 20 + i * 24;
            int[] bx = box(x + 1, cy, cw - 2, 23, A_CLASS, i);
            boolean sel = i == cls, hov = LauncherBase.inside(bx, mx, my);
            g.fill(x + 1, cy, x + cw - 1, cy + 1, LINE);
            if (sel) {
                g.fill(x + 1, cy + 1, x + cw - 1, cy + 23, 0x1AFF5A1F);
                g.fill(x + 1, cy + 1, x + 3, cy + 23, ACCENT);
            } else if (hov) {
                g.fill(x + 1, cy + 1, x + cw - 1, cy + 23, 0x0FFFFFFF);
            }
            /* Medalha da classe (classes/N); sem arte, so a moldura. */
            String medalha = Splash.file("classes", String.valueOf(i + 1));
            // The medal art comes from a file named by the class's 1-based position.
            if (medalha != null) Splash.drawCover(g, medalha, x + 8, cy + 4, 16, 16);
            else LauncherBase.border(g, x + 8, cy + 4, 16, 16, 0x4DFFFFFF);
            launcher.text(g, CLASSES[i], x + 30, cy + 8, 0.85F, sel ? TEXT : MUTED, true, false);
        }
        /* Habilidades da classe. */
        int hy = y + 20 + CLASSES.length * 24 + 8;
        g.fill(x + 1, hy - 4, x + cw - 1, hy - 3, LINE);
        launcher.text(g, "HABILIDADES", x + 8, hy, 0.6F, ACCENT, true, false);
        // The row holds name and effect pairs: [0] and [1] for the first skill, [2] and [3] for
        // the second.
        String[] prog = SKILLS[cls];
        /* Duas habilidades: nome + a linha de efeito quebrada na largura da coluna. */
        int ly = hy + 12;
        for (int i = 0; i < 2; i++, ly += 28) {
            launcher.text(g, prog[i * 2], x + 8, ly, 0.65F, TEXT, true, false);
            int lyy = ly + 9;
            // Text is drawn at scale 0.5, so the wrap width is the column width divided by 0.5 in
            // unscaled font units. Example: column 118 gives (118 - 16) / 0.5 = 204.
            for (var ln : Minecraft.getInstance().font.getSplitter().splitLines(prog[i * 2 + 1], (int) ((cw - 16) / 0.5F), Style.EMPTY)) {
                launcher.text(g, ln.getString(), x + 8, lyy, 0.5F, MUTED, false, false);
                lyy += 6;
            }
        }
        launcher.text(g, "Habilidades ativas em breve", x + 8, y + h - 10, 0.5F, DIM, false, false);
        /* Chips de categoria no topo do grid; so os que cabem na largura. */
        int panelW = Math.max(170, (int) (w * 0.27f));
        int gridX = rx, gridW = x + w - panelW - 8 - rx;
        int ctx = gridX;
        for (int i = 0; i < ARSENAL_TABS.length; i++) {
            int tw = launcher.width(ARSENAL_TABS[i], 0.8F, true) + 14;
            // Chips that would overflow the grid width stop the loop, so later categories are
            // hidden rather than wrapped.
            if (ctx + tw > gridX + gridW) break;
            int[] b = launcher.chip(g, ARSENAL_TABS[i], ctx, y, i == cat, mx, my);
            // Categories 0 to 3 switch the grid; index 4 only yields the "coming soon" toast.
            ctx += box(b, i <= 3 ? A_CAT : A_SOON, i)[2] + 4;
        }
        /* Header do grid: progressao da conta (patente + barra). */
        LauncherBase.card(g, gridX, y + 21, gridW, 18);
        launcher.text(g, launcher.fit("Patente " + patente + " • " + Patentes.nome(patente), 0.65F, true, gridW - 120),
                gridX + 8, y + 27, 0.65F, TEXT, true, false);
        LauncherBase.bar(g, gridX + gridW - 100, y + 29, 92, PlayerData.progress(), ACCENT);
        boolean armaduraList = cat == 3;
        // Number of items in the active list, armours for category 3 and weapons otherwise. Every
        // grid bound below uses it.
        int id = armaduraList ? sh.armaduras.size() : armas(sh).size();
        /* Pousa o grid na primaria equipada, ate a conta informar qual e. */
        if (jumpToEquipped && !armaduraList) {
            if (!PlayerData.primaria.isEmpty()) jumpToEquipped = false;
            List<ShopData.Arma> as = armas(sh);
            for (int i = 0; i < as.size(); i++)
                if (as.get(i).id.equals(PlayerData.primaria)) weapon = i;
            gridRow = Math.max(0, weapon / 3 - 1);
        }
        // A selection past the end of a shorter list falls back to the first item; with an empty
        // list it becomes 0 too.
        if (weapon >= id) weapon = 0;
        int slotY = y + 45, slotGap = 6;
        int slotW = (gridW - slotGap * 2) / 3;
        int slotH = (h - 45 - slotGap) / 2;
        /* Duas linhas visiveis; a rolagem anda de linha em linha. */
        int maxRow = Math.max(0, (id + 2) / 3 - 2);
        gridRow = Math.min(gridRow, maxRow);
        // Index 4 carries maxRow so scroll() can clamp without knowing the list.
        gridBox = new int[]{gridX, slotY, gridW, slotH * 2 + slotGap, maxRow};
        /* Barra de rolagem na borda direita do grid. */
        if (maxRow > 0) {
            int totalH = slotH * 2 + slotGap;
            // The thumb is 2 / (maxRow + 2) of the track, at least 16 px, and moves linearly with
            // gridRow. Example: track 200 and maxRow 2 give a 100 px thumb, 50 px down at gridRow
            // 1.
            int barH = Math.max(16, totalH * 2 / (maxRow + 2));
            int barY = slotY + (totalH - barH) * gridRow / maxRow;
            g.fill(gridX + gridW + 2, slotY, gridX + gridW + 4, slotY + totalH, 0x30FFFFFF);
            g.fill(gridX + gridW + 2, barY, gridX + gridW + 4, barY + barH, ACCENT);
        }
        // Draws at most six items, starting with the first item of the top visible row.
        for (int i = gridRow * 3; i < Math.min(gridRow * 3 + 6, id); i++) {
            Slot s = slot(sh, armaduraList, i);
            // Position inside the visible 3 x 2 window; the click argument stays the absolute list
            // index.
            int rel = i - gridRow * 3;
            int bx = gridX + (rel % 3) * (slotW + slotGap), by = slotY + (rel / 3) * (slotH + slotGap);
            int[] b = box(bx, by, slotW, slotH, A_WEAPON, i);
            // An item whose required rank is above the player's is shown dimmed and labelled as
            // locked.
            boolean sel = i == weapon, lock = s.patente > patente;
            LauncherBase.card(g, bx, by, slotW, slotH);
            if (sel) LauncherBase.border(g, bx, by, slotW, slotH, ACCENT);
            else if (LauncherBase.inside(b, mx, my)) LauncherBase.border(g, bx, by, slotW, slotH, 0x80FF5A1F);
            // Armour slots carry no art, and neither do weapons without any. Those try a file
            // named by the id, then fall back to stats[0] shown as a "+N DEF" label.
            if (!s.arte.isEmpty()) Splash.draw(g, s.arte, bx + 8, by + 6, slotW - 16, slotH - 40);
            else {
                /* Arte opcional em armaduras/{id}; sem ela, o bonus de defesa em texto. */
                String armaduraArt = Splash.file("armaduras", s.id);
                if (armaduraArt != null) Splash.drawCover(g, armaduraArt, bx + 8, by + 6, slotW - 16, slotH - 40);
                else launcher.text(g, "+" + s.stats[0] + " DEF",
                    bx + (slotW - launcher.width("+" + s.stats[0] + " DEF", 1.2F, true)) / 2F, by + (slotH - 40) / 2F, 1.2F, 0x60FFFFFF, true, false);
            }
            /* Item acima da patente fica escurecido. */
            if (lock) g.fill(bx + 1, by + 1, bx + slotW - 1, by + slotH - 34, 0x8C080D14);
            /* Metadados do card: categoria, nome com marquee, estado compacto. */
            launcher.text(g, launcher.fit(s.tipo, 0.5F, false, slotW - 14), bx + 7, by + slotH - 31, 0.5F, DIM, false, false);
            launcher.marquee(g, s.nome, bx + 7, by + slotH - 24, 0.95F, true, lock ? MUTED : TEXT, slotW - 14,
                sel || LauncherBase.inside(b, mx, my));
            // The status label goes: equipped, owned, event item, locked by rank, then both
            // prices.
            String st = s.equipped ? "● EQUIPADA" : s.owned ? "NA CONTA"
                : !s.evento.isEmpty() ? "EVENTO • " + s.evento.toUpperCase()
                : lock ? "PATENTE " + s.patente : ShopData.num(s.coins) + " C • " + s.cash + " CASH";
            int stCor = s.equipped ? 0xFF3FBF7A : s.owned ? MUTED : !s.evento.isEmpty() ? 0xFFB07CF0 : lock ? 0xFFD0565A : ACCENT;
            /* Icone de estado; quando ele carrega, o ● sai do texto - nao duplica. */
            String statIcon = s.equipped ? "check" : lock && !s.owned && s.evento.isEmpty() ? "cadeado" : null;
            // 11 px is reserved only when the icon actually drew. The bullet is then dropped from
            // the label, and a missing lock icon becomes a glyph prefix instead.
            int iconW = statIcon != null && LauncherBase.icon(g, statIcon, bx + 7, by + slotH - 13, 8) ? 11 : 0;
            if (iconW > 0) st = st.replace("● ", "");
            else if (statIcon != null && statIcon.equals("cadeado")) st = "🔒 " + st;
            launcher.text(g, launcher.fit(st, 0.55F, true, slotW - 14 - iconW), bx + 7 + iconW, by + slotH - 11, 0.55F, stCor, true, false);
        }
        // An empty list draws no detail panel.
        if (id == 0) return;

        /* Painel direito: detalhes e acao do item selecionado. */
        Slot sl = slot(sh, armaduraList, weapon);
        int ax = x + w - panelW;
        LauncherBase.card(g, ax, y, panelW, h);
        int hero = (int) (h * 0.36f);
        g.fillGradient(ax + 1, y + 1, ax + panelW - 1, y + hero, 0x301A2938, 0x00111D29);
        // Key passed to GunView for weapon stats. Armour has none.
        String art = armaduraList ? "" : armas(sh).get(weapon).tacz;
        /* Skins so para primarias e secundarias; a arte do hero acompanha a skin em foco. */
        List<ShopData.Skin> skins = armaduraList || cat == 2 ? List.of() : skinsOf(sh, sl.id);
        if (skins.isEmpty()) skinsOpen = false;
        String heroArt = sl.arte;
        // The hero art follows the focused skin only if that skin has its own file. Otherwise the
        // item art stays.
        if (skinsOpen && skinSel >= 0 && skinSel < skins.size()) {
            String ar = Splash.file("armas", skins.get(skinSel).id);
            if (ar != null) heroArt = ar;
        }
        if (!heroArt.isEmpty()) Splash.draw(g, heroArt, ax + 16, y + 10, panelW - 32, hero - 16);
        boolean lock = sl.patente > patente;
        int ty = y + hero + 4;
        launcher.text(g, launcher.fit(sl.tipo + (sl.classe.isEmpty() ? "" : " • " + sl.classe) + " • patente " + sl.patente, 0.55F, false, panelW - 20), ax + 10, ty, 0.55F, MUTED, false, false);
        launcher.marquee(g, sl.nome, ax + 10, ty + 9, 1.6F, true, TEXT, panelW - 20, true);
        /* Atributos: armaduras mostram defesa e agilidade; armas, as barras de GunView quando houver. */
        String[] nomes = armaduraList ? new String[]{"Defesa", "Agilidade"} : STAT_NAMES;
        int sy = ty + 26;
        /* Cada linha de GunView.stats: {rotulo, valor, fracao 0..1 da barra}. Sem dados, cai nas
         * barras genericas de STAT_NAMES. */
        Object[][] shootBars = armaduraList ? null : GunView.stats(art);
        // With the skin grid open, it takes the stats area and both stat blocks are turned off.
        if (skinsOpen) { skinList(g, armas(sh).get(weapon), skins, ax, sy - 4, panelW, y + h - 70, mx, my); shootBars = null; nomes = new String[0]; }
        if (shootBars != null) {
            for (int i = 0; i < shootBars.length; i++) {
                int ry = sy + i * 11;
                String vs = (String) shootBars[i][1];
                launcher.text(g, (String) shootBars[i][0], ax + 10, ry, 0.55F, MUTED, false, false);
                launcher.text(g, vs, ax + panelW - 10 - launcher.width(vs, 0.55F, false), ry, 0.55F, TEXT, false, false);
                // The bar spans the panel minus 120 px, filled by the row's 0..1 fraction.
                int bw2 = panelW - 70 - 50;
                g.fill(ax + 58, ry + 2, ax + 58 + bw2, ry + 4, 0x14FFFFFF);
                g.fill(ax + 58, ry + 2, ax + 58 + (int) (bw2 * (Float) shootBars[i][2]), ry + 4, TEXT);
            }
            nomes = new String[0];
        }
        for (int i = 0; i < nomes.length; i++) {
            int ry = sy + i * 11;
            launcher.text(g, nomes[i], ax + 10, ry, 0.55F, MUTED, false, false);
            // Missing stat entries read as 0.
            int v = i < sl.stats.length ? sl.stats[i] : 0;
            // Armour agility is shown as a signed percentage, e.g. 5 gives "+5%" and -5 gives
            // "-5%"; other values are plain numbers.
            String vs = armaduraList && i == 1 ? (v > 0 ? "+" : "") + v + "%" : String.valueOf(v);
            launcher.text(g, vs, ax + panelW - 10 - launcher.width(vs, 0.55F, false), ry, 0.55F, TEXT, false, false);
            // Full scale is 40 for armour defence, 20 for agility and 100 for weapon stats.
            // Example: panel 200 and defence 20 give 114 * 20 / 40 = 57 px. Negative values draw
            // red and are clamped to the track.
            int max = armaduraList ? (i == 0 ? 40 : 20) : 100;
            int bw = Math.max(0, Math.min(panelW - 86, (panelW - 86) * Math.abs(v) / max));
            g.fill(ax + 60, ry + 2, ax + panelW - 26, ry + 4, 0x14FFFFFF);
            g.fill(ax + 60, ry + 2, ax + 60 + bw, ry + 4, v < 0 ? 0xFFD0565A : TEXT);
        }
        if (armaduraList) launcher.text(g, "Base: 10 de defesa. Cada ponto a mais reduz o dano recebido.", ax + 10, sy + 26, 0.5F, DIM, false, false);
        /* Botoes fixos no rodape: Equipar quando na conta; Coins e/ou Cash quando nao. O
         * argumento da acao e o indice do item. */
        int by2 = y + h - 40;
        int equipAct = armaduraList ? A_EQUIP_ARMOR : A_EQUIP;
        /* Botao de skins - so com skins registradas pro item. */
        if (!skins.isEmpty()) {
            String skinsLabel = skinsOpen ? "✕  FECHAR SKINS" : "◆  SKINS  (" + skins.size() + ")";
            box(launcher.solid(g, skinsLabel, ax + 10, by2 - 26, panelW - 20, 20,
                    0xFF1C2733, skinsOpen ? MUTED : 0xFFE8C46A,
                    0.75F, mx, my), A_SKINS, 0);
            LauncherBase.border(g, ax + 10, by2 - 26, panelW - 20, 20,
                    skinsOpen ? LINE : 0xFF6B5A2A);
        }
        /* Com a grade de skins aberta, o rodape vira o botao COMPRAR/USAR da skin em foco. */
        if (skinsOpen) {
            // The focused skin, or null for the default row or an out-of-range index.
            ShopData.Skin fs = skinSel >= 0 && skinSel < skins.size() ? skins.get(skinSel) : null;
            String cur = PlayerData.skins.getOrDefault(sl.id, "");
            // Uses the same equipped test as the grid rows, so the footer and the list always
            // agree.
            if (fs == null ? cur.isEmpty() : fs.id.equals(cur)) {
                launcher.solid(g, "SKIN EQUIPADA", ax + 10, by2, panelW - 20, 22, 0xFF2A3A4A, MUTED, 1.0F, mx, my);
            } else if (fs != null && !PlayerData.itens.contains(fs.id)) {
                box(launcher.solid(g, fs.cash > 0 ? "COMPRAR • " + fs.cash + " CASH"
                        : "COMPRAR • " + ShopData.num(fs.coins) + " COINS",
                        ax + 10, by2, panelW - 20, 22, fs.cash > 0 ? CASH : ACCENT, 0xFF06121A, 0.85F, mx, my), A_SKIN_BUY, skinSel);
            } else {
                /* Skin da conta ou a aparencia padrao: equipar e gratis. */
                box(launcher.solid(g, "USAR ESTA SKIN", ax + 10, by2, panelW - 20, 22, ACCENT, 0xFFFFFFFF, 1.0F, mx, my), A_SKIN_EQUIP, skinSel);
            }
            launcher.text(g, launcher.fit("A skin muda só a aparência • dano e pente iguais à original", 0.5F, false, panelW - 20), ax + 10, y + h - 12, 0.5F, DIM, false, false);
            // The normal item buttons are skipped while the skin grid is open.
            return;
        }
        // Button order: equipped, rank-locked, owned, event-only, then price buttons.
        if (sl.equipped) {
            launcher.solid(g, "EQUIPADA", ax + 10, by2, panelW - 20, 22, 0xFF2A3A4A, MUTED, 1.1F, mx, my);
        } else if (lock) {
            /* Icone de cadeado no espaco reservado do texto; sem ele, o glifo "🔒". */
            String lockTxt = "   DESBLOQUEIA NA PATENTE " + sl.patente;
            launcher.solid(g, lockTxt, ax + 10, by2, panelW - 20, 22, 0xFF2A3A4A, MUTED, 0.7F, mx, my);
            // The label starts with spaces to leave room for the lock icon, which is drawn at the
            // left edge of the centred label.
            int lockX = ax + 10 + (panelW - 20 - launcher.width(lockTxt, 0.7F, true)) / 2;
            if (!LauncherBase.icon(g, "cadeado", lockX, by2 + 6, 10)) launcher.text(g, "🔒", lockX, by2 + 8, 0.7F, MUTED, false, false);
        } else if (sl.owned) {
            box(launcher.solid(g, "EQUIPAR", ax + 10, by2, panelW - 20, 22, ACCENT, 0xFFFFFFFF, 1.1F, mx, my), equipAct, weapon);
        } else if (!sl.evento.isEmpty()) {
            /* Item de evento: nao se compra - mostra a origem dele. */
            launcher.solid(g, "SÓ NO EVENTO " + sl.evento.toUpperCase(), ax + 10, by2, panelW - 20, 22, 0xFF3A2A50, 0xFFB07CF0, 0.7F, mx, my);
        } else {
            // Two half-width buttons side by side. A price of zero leaves its half empty, and the
            // click argument is the item index.
            int hw = (panelW - 26) / 2;
            if (sl.coins > 0) box(launcher.solid(g, ShopData.num(sl.coins) + " COINS", ax + 10, by2, hw, 22, ACCENT, 0xFFFFFFFF, 0.75F, mx, my), armaduraList ? A_BUY_ARMOR_C : A_WBUY, weapon);
            if (sl.cash > 0) box(launcher.solid(g, sl.cash + " CASH", ax + 16 + hw, by2, hw, 22, CASH, 0xFF06121A, 0.75F, mx, my), armaduraList ? A_BUY_ARMOR_CASH : A_WBUY_CASH, weapon);
        }
        launcher.text(g, launcher.fit("Segure para comprar • fica na conta para sempre", 0.5F, false, panelW - 20), ax + 10, y + h - 12, 0.5F, DIM, false, false);
    }

    /** Slot unificado entre armas e armaduras para o grid Arsenal. */
    private record Slot(String id, String nome, String tipo, String classe, int patente, int coins, int cash, int[] stats, String arte, String evento, boolean owned, boolean equipped) {}

    /** {@code evento} preenchido = item de evento: nao se compra. */
    private Slot slot(ShopData sh, boolean armaduraList, int i) {
        if (armaduraList) {
            ShopData.Armadura armadura = sh.armaduras.get(i);
            /* Armadura gratuita e fora de evento ja conta como da conta. */
            boolean owned = (armadura.coins == 0 && armadura.cash == 0 && (armadura.evento == null || armadura.evento.isEmpty()))
                    || PlayerData.itens.contains(armadura.id);
            // With no armour reported by the account, the first armour in the list is shown as
            // equipped.
            boolean equipped = armadura.id.equals(PlayerData.armadura) || (PlayerData.armadura.isEmpty() && i == 0);
            return new Slot(armadura.id, armadura.nome, armadura.tipo, "", armadura.patente, armadura.coins, armadura.cash,
                new int[]{armadura.defesa, armadura.agilidade}, "", armadura.evento == null ? "" : armadura.evento, owned, equipped);
        }
        ShopData.Arma arma = armas(sh).get(i);
        boolean owned = (arma.coins == 0 && arma.cash == 0) || PlayerData.itens.contains(arma.id);
        // Compares against the equipped id for the item's own category: knife, secondary or
        // primary.
        String equippedId = cat == 2 ? PlayerData.faca : cat == 1 ? PlayerData.secundaria : PlayerData.primaria;
        boolean equipped = arma.id.equals(equippedId) || (equippedId.isEmpty() && i == 0);
        /* Arte local em armas/{id} vence a arte do catalogo. */
        String tactical = Splash.file("armas", arma.id);
        return new Slot(arma.id, arma.nome, arma.tipo, arma.classe, arma.patente, arma.coins, arma.cash, arma.stats,
            tactical != null ? tactical : arma.arte, "", owned, equipped);
    }

    // --------------------------------------------------------------- Perfil

    /** Aba PERFIL: identidade em destaque, métricas de jogo e progressão, com
     *  o loadout atual ancorado na direita. */
    private void profile(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Three columns: identity with the 3D figure, stats and progress in the middle, and a
        // fixed 150 px loadout column on the right.
        PlayerData.refresh(false);
        String nome = Minecraft.getInstance().getUser().getName();
        int patente = PlayerData.patente;

        /* Coluna 1: identidade, com o boneco 3D do jogador local em cima. */
        int idw = 150;
        LauncherBase.card(g, x, y, idw, h);
        int cuboY = (int) (h * 0.58f);
        g.fillGradient(x + 1, y + 1, x + idw - 1, y + cuboY, 0x401A2938, 0x00111D29);
        // t grows by 20 per second. sin(t * 0.01) gives the figure a slow swing of 12 around 20,
        // with a period of about 31 s.
        float t = Util.getMillis() / 50F;
        PlayerPreview.draw(g, nome, x + idw / 2F, y + cuboY - 4, Math.min(idw * 0.36F, (cuboY - 12) / 2.05F),
            20F + (float) Math.sin(t * 0.01) * 12F, t);
        /* Nome + tempo + patente empilhados embaixo do boneco. */
        int textY = y + cuboY + 6;
        launcher.text(g, launcher.fit(nome, 1.4F, true, idw - 16), x + 8, textY, 1.4F, TEXT, true, false);
        long tempo = PlayerData.stat("tempo");
        // The play time stat is divided by 3600 with integer division and shown in whole hours.
        launcher.text(g, (tempo / 3600) + " h de jogo", x + 8, textY + 14, 0.5F, MUTED, false, false);
        /* Icone da patente; sem ele, o quadrado com o numero. */
        if (!Patentes.icone(g, patente, x + 7, textY + 25, 24)) {
            g.fill(x + 8, textY + 26, x + 30, textY + 48, ACCENT);
            String nNum = String.valueOf(patente);
            launcher.text(g, nNum, x + 8 + 11 - launcher.width(nNum, 1.0F, true) / 2F, textY + 33, 1.0F, 0xFF080D14, true, false);
        }
        launcher.text(g, "PATENTE " + patente, x + 36, textY + 27, 0.75F, ACCENT, true, false);
        launcher.text(g, launcher.fit(Patentes.nome(patente), 0.65F, true, idw - 44),
            x + 36, textY + 36, 0.65F, TEXT, true, false);
        LauncherBase.bar(g, x + 8, textY + 54, idw - 16, PlayerData.progress(), ACCENT);
        launcher.text(g, ShopData.num(PlayerData.xp) + " / " + ShopData.num(PlayerData.xpProxima) + " XP",
            x + 8, textY + 59, 0.5F, DIM, false, false);

        /* Coluna 2: estatisticas + progresso. */
        int sx = x + idw + 8, sw = x + w - 150 - 8 - sx;
        long kills = PlayerData.stat("abates"), deaths = PlayerData.stat("mortes");
        /* K/D: abates/mortes; sem mortes, os abates crus. */
        String kd = deaths == 0 ? String.valueOf(kills)
            : String.format("%.2f", kills / (double) deaths).replace('.', ',');
        // Each entry is {label, value, icon name}, laid out three per row.
        String[][] metric = {
            {"Abates", ShopData.num(kills), "caveira"}, {"Mortes", ShopData.num(deaths), "morte"},
            {"K/D", kd, "jogador"}, {"Zumbis", ShopData.num(PlayerData.stat("zumbis")), "zumbi"},
            {"Vitórias", ShopData.num(PlayerData.stat("vitorias")), "trofeu"},
            {"Extrações", ShopData.num(PlayerData.stat("extracoes")), "extracao"}};
        // Three columns with 6 px gaps, in two rows of 40 px.
        int mw = (sw - 12) / 3, mh = 40;
        for (int i = 0; i < metric.length; i++) {
            int mlx = sx + (i % 3) * (mw + 6), mly = y + (i / 3) * (mh + 6);
            LauncherBase.card(g, mlx, mly, mw, mh);
            launcher.text(g, metric[i][0].toUpperCase(), mlx + 8, mly + 7, 0.55F, MUTED, true, false);
            launcher.text(g, metric[i][1], mlx + 8, mly + 17, 1.6F, TEXT, true, false);
            LauncherBase.icon(g, metric[i][2], mlx + mw - 26, mly + 10, 20);
        }
        /* Card de progressao: headshots, derrotas, tempo de jogo e proxima patente. */
        int py = y + 2 * (mh + 6);
        LauncherBase.card(g, sx, py, sw, y + h - py);
        launcher.text(g, "PROGRESSO", sx + 8, py + 7, 0.65F, ACCENT, true, false);
        String[][] insight = {
            {"Headshots", ShopData.num(PlayerData.stat("headshots"))},
            {"Derrotas", ShopData.num(PlayerData.stat("derrotas"))},
            {"Tempo de jogo", tempo / 3600 + " h"},
            {"Próxima patente", Patentes.nome(Math.min(90, patente + 1))}};
        // Rows share the card height, each at least 14 px.
        int istep = Math.max(14, (y + h - py - 22) / insight.length);
        for (int i = 0; i < insight.length; i++) {
            int iy = py + 19 + i * istep;
            if (i > 0) g.fill(sx + 6, iy - 2, sx + sw - 6, iy - 1, LINE);
            launcher.text(g, insight[i][0], sx + 10, iy + 3, 0.7F, MUTED, false, false);
            launcher.text(g, insight[i][1], sx + sw - 10 - launcher.width(insight[i][1], 0.75F, true),
                iy + 3, 0.75F, TEXT, true, false);
        }

        /* Coluna 3: loadout atual. */
        ShopData sh = ShopData.get();
        int lx = x + w - 150;
        LauncherBase.card(g, lx, y, 150, h);
        launcher.text(g, "LOADOUT ATUAL", lx + 8, y + 8, 0.65F, ACCENT, true, false);
        // Shows the first catalogue entries until an entry matching the equipped id is found
        // below. "-" is shown when a list is empty.
        String arma = sh.armas.isEmpty() ? "-" : sh.armas.get(0).nome;
        String armadura = sh.armaduras.isEmpty() ? "-" : sh.armaduras.get(0).nome;
        /* Nome real do que esta equipado, quando o catalogo ja chegou. */
        for (ShopData.Arma opcao : sh.armas)
            if (opcao.id.equals(PlayerData.primaria)) arma = opcao.nome;
        for (ShopData.Armadura opcao : sh.armaduras)
            if (opcao.id.equals(PlayerData.armadura)) armadura = opcao.nome;
        String[][] itens = {
            {"Classe", CLASSES[cls].charAt(0) + CLASSES[cls].substring(1).toLowerCase()},
            {"Primária", arma},
            {"Armadura", armadura}};
        // The row step is kept between 24 and 40 px. The bordered square on each row is an empty
        // frame.
        int step = Math.max(24, Math.min(40, (h - 26) / itens.length));
        for (int i = 0; i < itens.length; i++) {
            int iy = y + 22 + i * step;
            if (i > 0) g.fill(lx + 6, iy - 3, lx + 150 - 6, iy - 2, LINE);
            LauncherBase.border(g, lx + 8, iy, 30, step - 8, 0x33FFFFFF);
            launcher.text(g, itens[i][0].toUpperCase(), lx + 44, iy + 1, 0.5F, DIM, true, false);
            launcher.text(g, launcher.fit(itens[i][1], 0.8F, true, 98), lx + 44, iy + 9, 0.8F, TEXT, true, false);
        }
    }

    // --------------------------------------------------------------- Ranking

    /** Abas do pódio: tipos do ranking do servidor + rótulos. */
    private static final String[] RANK_TYPES = {"patente", "abates", "mortes", "zumbis", "coins", "cash"};
    private static final String[] RANK_LABELS =
        {"MAIOR PATENTE", "ABATES", "MORTES", "ZUMBIS", "COINS", "CASH"};

    /** Cache por tipo e hora do ultimo pedido; renova a cada 30 s. */
    private final Map<String, JsonObject> rankCache = new HashMap<>();
    private final Map<String, Long> rankAt = new HashMap<>();

    /**
     * Requests a type at most once per 30 s. The timestamp is set before the reply arrives, so
     * waiting frames do not repeat the request. Only replies with a "lista" are cached, so a
     * failed reply keeps older data. The result is null until the first good reply.
     */
    private JsonObject rankingData(String tipo) {
        long now = Util.getMillis();
        if (now - rankAt.getOrDefault(tipo, 0L) > 30_000L) {
            rankAt.put(tipo, now);
            // The account token is URL-encoded into the query.
            AccountApi.get("/ranking?tipo=" + tipo + "&token=" + PlayerData.enc(AccountApi.token),
                r -> {
                    if (r != null && r.has("lista")) rankCache.put(tipo, r);
                });
        }
        return rankCache.get(tipo);
    }

    /** Aba RANKING: chips de tipo, pódio dos 3 primeiros e a lista do 4º ao 10º, com a linha do jogador. */
    private void ranking(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        int tx = x;
        for (int i = 0; i < RANK_LABELS.length; i++) {
            int[] c = launcher.chip(g, RANK_LABELS[i], tx, y, i == period, mx, my);
            tx += box(c, A_PERIOD, i)[2] + 4;
        }
        // period is clamped to the last type so it never indexes past the array.
        String tipo = RANK_TYPES[Math.min(period, RANK_TYPES.length - 1)];
        JsonObject r = rankingData(tipo);
        /* Cada entrada: {nome, patente, valor}. Ordenacao e tudo do servidor. */
        java.util.List<String[]> lista = new java.util.ArrayList<>();
        // Each entry is turned into {name, rank, formatted value} strings. The server's order is
        // kept.
        if (r != null) r.getAsJsonArray("lista").forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            lista.add(new String[]{o.get("nome").getAsString(), String.valueOf(o.get("patente").getAsInt()),
                ShopData.num(o.get("valor").getAsLong())});
        });
        // Unit suffix for the value column; kills, deaths and zombies have none.
        String fator = switch (tipo) { case "patente" -> " XP"; case "coins" -> " Coins"; case "cash" -> " Cash"; default -> ""; };
        int py = y + 22, ph = h - 22;
        int pw = (int) (w * 0.34F);
        LauncherBase.card(g, x, py, pw, ph);
        launcher.text(g, "PÓDIO • " + RANK_LABELS[Math.min(period, RANK_LABELS.length-1)], x + 8, py + 8, 0.65F, ACCENT, true, false);
        // Null data means the first reply has not arrived; an empty list means the server has no
        // entries.
        if (lista.isEmpty())
            launcher.text(g, r == null ? "Carregando..." : "Ninguém no ranking ainda.", x + 8, py + 24, 0.65F, MUTED, false, false);
        /* Pódio 2D: barras coloridas por colocacao com o boneco acima, sobre uma base comum. */
        int[] ord = {1, 0, 2}; // 2o a esquerda, 1o no centro, 3o a direita
        int[] cor = {ACCENT, 0xFFC9D2DB, 0xFFC98B4F};
        int slot = (pw - 16) / 3, base = py + ph - 8;
        float tp = Util.getMillis() / 50F;
        for (int pos = 0; pos < 3; pos++) {
            int place = ord[pos];
            // Podium places with no entry are skipped, so a list of one shows only the centre bar.
            if (place >= lista.size()) continue;
            int bx = x + 8 + pos * slot;
            // Bar heights are 54, 40 and 30 px for first, second and third.
            int bh = place == 0 ? 54 : place == 1 ? 40 : 30;
            int py2 = base - bh;
            // The gradient runs from alpha 0x40 at the top to 0x0A at the base, with a solid 2 px
            // cap.
            g.fillGradient(bx + 3, py2, bx + slot - 3, py2 + bh, (cor[place] & 0x00FFFFFF) | 0x40000000, (cor[place] & 0x00FFFFFF) | 0x0A000000);
            g.fill(bx + 3, py2, bx + slot - 3, py2 + 2, cor[place]);
            String numero = String.valueOf(place + 1);
            launcher.text(g, numero, bx + (slot - launcher.width(numero, 2.0F, true)) / 2F, py2 + bh / 2F - 7, 2.0F, cor[place], true, false);
            /* Nomes do podio com fit - trunca sem transbordar. */
            String nomeTrim = launcher.fit(lista.get(place)[0], 0.65F, true, slot - 4);
            launcher.text(g, nomeTrim, bx + (slot - launcher.width(nomeTrim, 0.65F, true)) / 2F, py2 - 18, 0.65F, TEXT, true, false);
            String valTrim = launcher.fit(lista.get(place)[2] + fator, 0.5F, false, slot - 4);
            launcher.text(g, valTrim, bx + (slot - launcher.width(valTrim, 0.5F, false)) / 2F, py2 - 9, 0.5F, DIM, false, false);
            // The figure stands just above the name. The first place is drawn larger, and each
            // position gets a phase offset so they do not swing in step.
            PlayerPreview.draw(g, lista.get(place)[0], bx + slot / 2F, py2 - 22, place == 0 ? 22 : 18, 20 + (float) Math.sin(tp * 0.01 + pos) * 10, tp);
        }
        /* Lista em colunas: do 4o ao 10o aqui, mais a colocacao do jogador. */
        int rx = x + pw + 8, rw = x + w - rx;
        LauncherBase.card(g, rx, py, rw, ph);
        // Column x positions: rank number, face, name, and rank title starting at mid-width.
        int[] col = {rx + 10, rx + 30, rx + 48, rx + rw / 2}; // #, face, nome, patente
        launcher.text(g, "#", col[0], py + 9, 0.55F, DIM, true, false);
        launcher.text(g, "JOGADOR", col[2], py + 9, 0.55F, DIM, true, false);
        launcher.text(g, "PATENTE", col[3], py + 9, 0.55F, DIM, true, false);
        String rotuloRk = RANK_LABELS[Math.min(period, RANK_LABELS.length-1)];
        launcher.text(g, rotuloRk, rx + rw - 10 - launcher.width(rotuloRk, 0.55F, true), py + 9, 0.55F, DIM, true, false);
        String nome = Minecraft.getInstance().getUser().getName();
        // Seven rows share the list height, each at least 14 px.
        int row = Math.max(14, (ph - 44) / 7);
        // List indices 3 to 9 are places 4 to 10. A row whose name matches the local user,
        // ignoring case, is highlighted.
        for (int i = 3; i < Math.min(10, lista.size()); i++)
            row(g, i + 1, lista.get(i), fator, py + 20 + (i - 3) * row, row, rx, rw, col, lista.get(i)[0].equalsIgnoreCase(nome));
        /* Linha fixa da colocacao do jogador, quando o servidor manda "voce". */
        if (r != null && r.has("voce") && !r.get("voce").isJsonNull()) {
            JsonObject v = r.getAsJsonObject("voce");
            String[] mim = {nome, String.valueOf(PlayerData.patente), ShopData.num(v.get("valor").getAsLong())};
            row(g, v.get("posicao").getAsInt(), mim, fator, py + ph - row - 4, row, rx, rw, col, true);
        }
        launcher.text(g, "Atualiza a cada 30 s", rx + 10, py + ph - row - 14, 0.5F, DIM, false, false);
    }

    /** Uma linha do ranking: posição, face, nome, patente e valor em acento. */
    private void row(GuiGraphics g, int place, String[] e, String fator, int y, int row, int rx, int rw, int[] col, boolean me) {
        // The highlight for the local player is a faint accent fill plus a 2 px accent bar on the
        // left.
        g.fill(rx + 1, y, rx + rw - 1, y + 1, LINE);
        if (me) { g.fill(rx + 1, y + 1, rx + rw - 1, y + row, 0x14FF5A1F); g.fill(rx + 1, y + 1, rx + 3, y + row, ACCENT); }
        int ty = y + (row - 7) / 2;
        launcher.text(g, String.valueOf(place), col[0], ty, 0.8F, MUTED, true, false);
        PlayerFaceRenderer.draw(g, PlayerPreview.skin(e[0]), col[1], ty - 2, 11);
        launcher.text(g, launcher.fit(e[0], 0.7F, true, col[3] - col[2] - 6), col[2], ty, 0.7F, TEXT, true, false);
        /* Icone da patente + numero + nome da patente. */
        int patNum = Integer.parseInt(e[1]);
        Patentes.icone(g, patNum, col[3], ty - 3, 12);
        // The rank title is limited to half the width minus 96 px so it stays clear of the
        // right-aligned value.
        launcher.text(g, launcher.fit(patNum + " • " + Patentes.nome(patNum), 0.6F, false, rw / 2 - 96), col[3] + 15, ty + 1, 0.6F, MUTED, false, false);
        String valor = e[2] + fator;
        launcher.text(g, valor, rx + rw - 10 - launcher.width(valor, 0.75F, true), ty, 0.75F, ACCENT, true, false);
    }

    // ----------------------------------------------------------- Utilitários

    /** Selo de dados de exemplo, alinhado a direita em (x, y). */
    private void preview(GuiGraphics g, int x, int y) {
        // The badge grows leftward from x, so x is its right edge.
        String t = "PRÉVIA • DADOS DE EXEMPLO";
        int w = launcher.width(t, 0.5F, true) + 8;
        g.fill(x - w, y, x, y + 9, 0x40FF5A1F);
        launcher.text(g, t, x - w + 4, y + 2, 0.5F, 0xFFFF9A6E, true, false);
    }

    /** Imagem do pacote de Cash: assets/rizomaui/textures/cash/cashN.png. */
    private static ResourceLocation cashIcon(int tier) {
        // Builds the texture location from the tier number with no range check; the caller keeps
        // the tier between 1 and 6.
        return ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/cash/cash" + tier + ".png");
    }

    /** Desenha uma arte de 300x300 num quadrado de {@code size} px. */
    private static void blit(GuiGraphics g, ResourceLocation tex, int x, int y, int size) {
        /* Blend ligado so durante o desenho, para a transparencia do PNG. */
        RenderSystem.enableBlend();
        // Draws the whole 300 x 300 texture region scaled into a size x size square at (x, y).
        g.blit(tex, x, y, size, size, 0.0F, 0.0F, 300, 300, 300, 300);
        RenderSystem.disableBlend();
    }
}
