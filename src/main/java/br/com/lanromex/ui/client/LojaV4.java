/*
 * Builds the shop tab: for the selected sub-tab it turns ShopData and PlayerData into a list of
 * entries, draws them as a three-column card grid that scrolls, with a detail pane underneath, and
 * turns button clicks into purchases. Each draw clears and refills the inherited click boxes, and
 * each box stores an action code and an index into the entry list. Click rebuilds that list
 * through entries() and looks the index up again, so the two lists match only while data and
 * filters stay the same between frames. Scroll and drag rely on maxRow, curso and gridBox from the
 * latest draw.
 */
package br.com.lanromex.ui.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;

// ============================================================ LOJA =====

final class LojaV4 extends V4Panel {
    /**
     * The position in this array is the value of sub; entries() switches on 0 to 4 and sends 5, or
     * any other value, to its default branch, so the order has to match that switch.
     */
    private static final String[] SUBS = {"MELHORES ITENS","ARMAS","PROTEÇÃO","VARIADOS","PERSONALIZAÇÃO","CAIXAS"};
    /**
     * Paired by index with entry.stats for the generic stat rows; only min(5, stats.length) rows
     * are drawn.
     */
    private static final String[] STAT_NAMES = {"Dano","Alcance","Cadência","Controle","Mobilidade"};
    /**
     * Action codes go into box[4]. Zero means an inert box that click skips, and any code without
     * a case in click's switch ends in the default "coming soon" toast.
     */
    private static final int A_CLASS=1,A_SUB=2,A_ITEM=3,A_BUY_COINS=4,A_BUY_CASH=5,A_SOON=6,A_BUY_10=7;

    /**
     * cls is -1 when no class filter is set; otherwise it indexes the inherited CLASS_IDS.
     */
    private int sub, cls=-1;
    /**
     * sel indexes the current entry list and draw resets it to 0 when the list has shrunk; row is
     * the first visible grid row and stays within 0..maxRow.
     */
    private int sel, row;
    /** Arrasto de verdade da lista comum (scrollbar + mouse no grid inteiro). */
    private final Arrasto arrasto = new Arrasto();
    /**
     * Pixel travel of the scrollbar thumb (track minus thumb height). It is set only when maxRow >
     * 0, and drag uses it to turn pixels into rows.
     */
    private int curso;
    /**
     * gridBox stays null until the first draw, which scroll checks. maxRow is the number of rows
     * beyond the three visible ones, never below 0.
     */
    private int[] gridBox; private int maxRow;
    /**
     * The grid is 3*96 + 2*3 = 294 px wide; each row advances CARD_H + GAP = 49 px, so the fixed
     * grid height is 147.
     */
    private static final int COLS=3, CARD_W=96, CARD_H=46, GAP=3, ROWS=3;

    /**
     * kind chooses both the card art and the purchase path. index is the position in the ShopData
     * list the entry came from. stats is null for most kinds, and a non-empty tacz switches the
     * detail pane to GunView stats.
     */
    private record Entry(String kind, int index, String id, String nome, String tipo, String raridade, String arte, String icone,
                 int coins, int cash, String dur, String tag, int tagColor, boolean owned, int patente,
                 String tacz, int[] stats, List<String> info) {}

    LojaV4(LauncherScreen screen) { super(screen); }

    /**
     * A fresh list is built on every call, once per frame in draw and once per purchase click.
     */
    private List<Entry> entries() {
        ShopData data = ShopData.get();
        List<Entry> out = new ArrayList<>();
        switch (sub) {
            // Every highlight comes first, then unowned weapons priced in cash are added until the
            // list holds 12. If there are already 12 or more highlights, no weapons are added.
            case 0 -> {
                for (int i = 0; i < data.destaques.size(); i++) {
                    ShopData.Item destaque = data.destaques.get(i);
                    out.add(new Entry("destaque", i, "", destaque.nome, destaque.tipo, destaque.raridade, destaque.arte,
                            "presente", 0, destaque.cash, "Permanente", "NOVO", 0xFF1FB5D6, false, 1, "", null, List.of(destaque.tipo)));
                }
                // weapons() already applies the class filter to primaries.
                for (Entry weapon : weapons(data)) if (!weapon.owned && weapon.cash > 0 && out.size() < 12) out.add(weapon);
            }
            case 1 -> out.addAll(weapons(data));
            case 2 -> {
                for (int i = 0; i < data.pecas.size(); i++) {
                    ShopData.Peca piece = data.pecas.get(i);
                    // Items costing nothing in either currency count as owned.
                    boolean free = piece.coins == 0 && piece.cash == 0;
                    // Uses the text after the first colon of the item id as the art name, e.g.
                    // "mod:capacete" gives "capacete". A null result becomes "", so the card falls
                    // back to the "item:" icon.
                    String icon = Splash.file("armaduras", piece.item.contains(":") ? piece.item.substring(piece.item.indexOf(':') + 1) : piece.item);
                    // Rank thresholds: 20+ is Épica, 8–19 Rara, 2–7 Incomum, otherwise Comum;
                    // patente 8 gives Rara.
                    String rarity = piece.patente >= 20 ? "Épica" : piece.patente >= 8 ? "Rara" : piece.patente > 1 ? "Incomum" : "Comum";
                    out.add(new Entry("peca", i, piece.id, piece.nome, "Conjunto " + piece.conjuntoNome, rarity, icon == null ? "" : icon,
                            "item:" + piece.item, piece.coins, piece.cash, "Permanente", "", 0,
                            free || PlayerData.itens.contains(piece.id), piece.patente, "", new int[]{piece.armadura, piece.cabeca, piece.explosao, piece.velocidade},
                            List.of(piece.descricao, "Vale em todas as classes. Misture peças à vontade.")));
                }
            }
            case 3 -> {
                // Assinaturas VIP primeiro.
                for (int i = 0; i < data.vips.size(); i++) {
                    ShopData.Vip vip = data.vips.get(i);
                    // Art files are numbered from 1, so the first VIP uses "vip1".
                    String art = Splash.file("loja", "vip" + (i + 1));
                    // Nome que já começa com VIP/MVP não ganha o prefixo de novo.
                    String nome = vip.nome.startsWith("VIP") || vip.nome.startsWith("MVP") ? vip.nome : "VIP " + vip.nome;
                    // A non-empty id makes card and detail draw the rank tag instead of art, and
                    // makes click route the purchase to buyRank.
                    out.add(new Entry("vip", i, vip.id, nome, "Assinatura • " + vip.dias + " dias", "Lendária",
                            art == null ? "" : art, "vip", 0, vip.cash, vip.dias + " dias",
                            vip.destaque ? "MAIS ESCOLHIDO" : "", 0xFFFF5A1F, false, 1, "", null, vip.beneficios));
                }
                // Equipamentos: granadas, táticos, especiais. Consumíveis
                // empilham no estoque e têm preço por unidade.
                String[] slotsNomes = {"granada","Granada","tatico","Espaço 1","especial","Especial"};
                for (int i = 0; i < data.equipamentos.size(); i++) {
                    ShopData.Equipamento equip = data.equipamentos.get(i);
                    String nomeSlot = equip.slot;
                    // slotsNomes holds key/label pairs, hence the step of 2: "tatico" becomes
                    // "Espaço 1", and an unknown slot keeps its raw text.
                    for (int j = 0; j < slotsNomes.length; j += 2) if (slotsNomes[j].equals(equip.slot)) nomeSlot = slotsNomes[j+1];
                    // Consumables are never owned, so they stay buyable. && binds tighter than ||,
                    // so a permanent item is owned when it is free or already in itens.
                    boolean owned = !equip.consumivel && (equip.coins == 0 && equip.cash == 0 || PlayerData.itens.contains(equip.id));
                    // Stock defaults to 0 when the account has none.
                    int quant = PlayerData.estoque.getOrDefault(equip.id, 0);
                    List<String> info = new ArrayList<>(List.of(equip.descricao));
                    // A stock of 1 reads "Na conta: 1 unidade."; any other count uses "unidades".
                    if (equip.consumivel) info.add("Na conta: " + quant + (quant==1 ? " unidade" : " unidades") + ".");
                    // A stock of 3 gives the tag "×3". An empty tag draws no tag at all.
                    out.add(new Entry(equip.consumivel ? "consumivel" : "equip", i, equip.id, equip.nome,
                            nomeSlot + " • " + (equip.consumivel ? "Consumível" : "Permanente"),
                            equip.patente >= 10 ? "Épica" : equip.patente >= 5 ? "Rara" : equip.consumivel ? "Incomum" : "Comum",
                            "", "item:" + equip.item, equip.coins, equip.cash,
                            equip.consumivel ? "unidade" : "Permanente",
                            equip.consumivel && quant > 0 ? "×" + quant : "", 0xFF3FBF7A,
                            owned, equip.patente, "", null, info));
                }
            }
            case 4 -> {
                for (int i = 0; i < data.skins.size(); i++) {
                    ShopData.Skin skin = data.skins.get(i);
                    ShopData.Arma gun = null;
                    // If several guns match, the last one wins; gun stays null when skin.arma
                    // matches none of them.
                    for (ShopData.Arma candidate : data.armas) if (candidate.id.equals(skin.arma)) gun = candidate;
                    // The class filter only drops skins whose gun was found, so skins with an
                    // unknown gun always show.
                    if (cls >= 0 && gun != null && !CLASS_IDS[cls].equals(gun.classeId)) continue;
                    // Arte própria da skin; senão, a da arma.
                    String art = gunArt(skin.id, gun == null ? "" : gunArt(gun.id, gun.arte));
                    out.add(new Entry("skin", i, skin.id, skin.nome, "Skin • " + (gun == null ? skin.arma : gun.nome),
                            skin.raridade, art, "favorito", skin.coins, skin.cash, "Permanente", "", 0,
                            PlayerData.itens.contains(skin.id), skin.patente, skin.tacz, null,
                            List.of("Só muda o visual: dano e pente iguais aos da arma original.")));
                }
            }
            // Covers sub 5 (CAIXAS) and any value outside 0–4.
            default -> {
                for (int i = 0; i < data.caixas.size(); i++) {
                    ShopData.Caixa box = data.caixas.get(i);
                    // Art files are numbered from 1: "warbox1", "warbox2", and so on.
                    String art = Splash.file("loja", "warbox" + (i + 1));
                    // Mostra as chances por raridade antes da compra.
                    List<String> info = new ArrayList<>();
                    for (ShopData.Chance chance : box.chances)
                        info.add(chance.raridade + " " + chance.chance + " • " + chance.itens);
                    info.add("Garantia: a cada " + data.garantia + " caixas sem Lendária, a próxima é Lendária.");
                    out.add(new Entry("caixa", i, "", box.nome, "Warbox", box.raridade, art == null ? "" : art, "presente",
                            box.coins, box.cash, "1 caixa", "NOVIDADE", 0xFFFF5A1F, false, 1, "", null,
                            info));
                }
            }
        }
        // Destaques primeiro; o que está travado por patente vai para o FIM
        // da lista, em ordem da patente que desbloqueia.
        int patenteAtual = PlayerData.patente;
        // Highlights first, then owned or reachable items, then locked items in ascending order of
        // the rank that unlocks them. List.sort is stable, so ties keep build order. With player
        // rank 5 and unowned items at 3, 12 and 8, the order is 3, 8, 12.
        out.sort(Comparator.comparingInt((Entry entry) -> entry.kind.equals("destaque") ? 0 : 1)
                .thenComparingInt(entry -> (!entry.owned && entry.patente > patenteAtual) ? 1 : 0)
                .thenComparingInt(entry -> (!entry.owned && entry.patente > patenteAtual) ? entry.patente : 0));
        return out;
    }

    /**
     * Primaries, secondaries and knives are appended in that order, and index restarts at 0 for
     * each list. The class filter applies only to primaries.
     */
    private List<Entry> weapons(ShopData data) {
        List<Entry> out = new ArrayList<>();
        String[] kinds = {"arma","sec","faca"}; List<List<ShopData.Arma>> source = List.of(data.armas, data.secundarias, data.facas);
        for (int group = 0; group < 3; group++) for (int i = 0; i < source.get(group).size(); i++) {
            ShopData.Arma gun = source.get(group).get(i);
            if (group == 0 && cls >= 0 && !CLASS_IDS[cls].equals(gun.classeId)) continue;
            boolean free = gun.coins == 0 && gun.cash == 0;
            // Rarity comes from rank: 20+ Lendária, 10–19 Épica, 5–9 Rara, otherwise Comum.
            String rarity = gun.patente >= 20 ? "Lendária" : gun.patente >= 10 ? "Épica" : gun.patente >= 5 ? "Rara" : "Comum";
            out.add(new Entry(kinds[group], i, gun.id, gun.nome, gun.tipo + (gun.classe.isEmpty() ? "" : " • " + gun.classe), rarity, gunArt(gun.id, gun.arte),
                    "municao", gun.coins, gun.cash, "Permanente", "", 0, free || PlayerData.itens.contains(gun.id), gun.patente,
                    gun.tacz, gun.stats, List.of("Desbloqueia na patente " + gun.patente + ".")));
        }
        return out;
    }

    /**
     * Clearing boxes first means click only sees boxes from the latest frame. The class column is
     * drawn 8 px right of the panel, and the tab strip comes before the grid.
     */
    void draw(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        boxes.clear();
        classCol(graphics, x + w + 8, y, cls, A_CLASS, mouseX, mouseY);
        panel(graphics, x, y, w, h, SUBS, sub, A_SUB, 10, 10, false, mouseX, mouseY);
        // Resets the selection when a filter or tab change has shrunk the list below sel.
        List<Entry> items = entries(); if (sel >= items.size()) sel = 0;
        // Rows use ceiling division: 10 items give 4 rows, so maxRow is 1. row is clamped again
        // because the list may have shrunk.
        int listY = y + 22, rows = (items.size() + COLS - 1) / COLS; maxRow = Math.max(0, rows - ROWS); row = Math.min(row, maxRow);
        // Grade com altura FIXA. Linhas visíveis; o resto rola
        // com o scroll do mouse. Detalhe embaixo fica sempre no mesmo lugar.
        final int gridH = ROWS * (CARD_H + GAP);
        gridBox = new int[]{x, listY, w, gridH};
        // Draws only the visible window, indices row*3 up to (row+3)*3; with row 1 that is items 3
        // to 11.
        for (int current = row * COLS; current < Math.min(items.size(), (row + ROWS) * COLS); current++) {
            // slot % 3 gives the column and slot / 3 the visible row within the grid.
            int slot = current - row * COLS; card(graphics, items.get(current), current, x + (slot % COLS) * (CARD_W + GAP), listY + (slot / COLS) * (CARD_H + GAP), mouseX, mouseY);
        }
        if (items.isEmpty()) s.bt(graphics, "Nada por aqui ainda.", x + 10, listY + 10, 6.5f, 0xFF93A1B0);
        // Scrollbar arrastável à direita da grade quando há mais itens que cabem.
        arrasto.area = gridBox; arrasto.barra = null;
        if (maxRow > 0) {
            // Track height is 46*3 + 3*2 = 144. The thumb is proportional to the visible share
            // with a 14 px minimum: maxRow 1 gives 144*3/4 = 108.
            int trilho = CARD_H * ROWS + GAP * (ROWS - 1), barH = Math.max(14, trilho * ROWS / (maxRow + ROWS));
            // The thumb offset scales with row/maxRow, so row == maxRow puts it at the bottom;
            // maxRow > 0 rules out division by zero.
            int barY = listY + (trilho - barH) * row / maxRow; curso = trilho - barH;
            // The hit area starts 5 px inside the edge and is 9 px wide, wider than the 3 px bar
            // drawn.
            arrasto.barra = new int[]{x + w - 5, listY, 9, trilho};
            boolean sob = LauncherBase.inside(arrasto.barra, mouseX, mouseY) || arrasto.barraAtiva();
            graphics.fill(x + w - 3, listY, x + w, listY + trilho, 0x14FFFFFF);
            graphics.fill(x + w - 3, barY, x + w, barY + barH, sob ? 0xFFFF7A45 : 0x59FFFFFF);
        }
        // The detail pane sits below the fixed grid height, whatever the item count.
        int detailY = listY + gridH + 3; graphics.fill(x, detailY, x + w, detailY + 1, 0x14FFFFFF);
        // The pane height is whatever is left of the panel below the divider.
        if (!items.isEmpty()) detail(graphics, items.get(sel), x, detailY + 6, w, y + h - detailY - 8, mouseX, mouseY);
        tickHold(graphics);
    }

    /**
     * Registers an A_ITEM box carrying the entry's list index, which click copies into sel.
     */
    private void card(GuiGraphics graphics, Entry entry, int index, int x, int y, int mouseX, int mouseY) {
        int[] box = box(x, y, CARD_W, CARD_H, A_ITEM, index);
        cardBg(graphics, x, y, CARD_W, CARD_H, index == sel, LauncherBase.inside(box, mouseX, mouseY));

        // Item bloqueado por patente: véu + cadeado no miolo do cartão.
        // O motivo (próxima etapa) vai no rodapé abaixo.
        boolean locked = !entry.owned && entry.patente > PlayerData.patente;
        // VIP: arte do rank; demais, arte da loja ou ícone.
        if (entry.kind.equals("vip") && !entry.id.isEmpty()) {
            int ah = 15; // altura da arte do rank no cartão
            // Centres the rank tag horizontally by subtracting half of the width scaled from the
            // art height ah.
            s.rankTag(graphics, entry.id, x + CARD_W/2 - Math.round(ah * 480 / 144f)/2, y + 16, ah, false);
        } else if (!entry.arte.isEmpty()) Splash.draw(graphics, entry.arte, x + 14, y + 11, 68, 22); else if (entry.icone.startsWith("item:")) drawItem(graphics, entry.icone.substring(5), x + CARD_W/2f - 11, y + 11, 22);
        else LauncherBase.ico(graphics, entry.icone, x + CARD_W/2 - 9, y + 13, 18, 0xFFC9D2DB);
        // Drawn after the art so the veil covers it.
        if (locked) {
            graphics.fill(x+1, y+1, x+CARD_W-1, y+CARD_H-1, 0x99080D14);
            LauncherBase.ico(graphics, "cadeado", x + CARD_W/2 - 6, y + 15, 12, 0xFFD0565A);
        }

        // Tag no canto esquerdo; nome alinhado à direita no espaço que sobra.
        if (!entry.tag.isEmpty()) tag(graphics, x, y + 3, entry.tag, entry.tagColor);
        // Width left for the name: card width minus 8 px padding, minus the tag width plus 12 when
        // a tag is shown.
        String name = s.fitT(entry.nome, 6f, true, CARD_W - 8 - (entry.tag.isEmpty() ? 0 : s.ttw(entry.tag, 5f, true) + 12));
        // Right-aligned by subtracting the measured width from the card's right edge.
        s.tt(graphics, name, x + CARD_W - 4 - s.ttw(name, 6f, true), y + 3, 6f, -1, true);

        // Footer precedence: owned, then locked rank, then both prices (cash first), then coins
        // only with duration, else cash with duration.
        int priceY = y + CARD_H - 8;
        if (entry.owned) s.tt(graphics, "NA CONTA", x + 4, priceY, 5.5f, 0xFF2BE38A, true);
        else if (locked) s.tt(graphics, "PATENTE " + entry.patente + " • " + Patentes.nome(entry.patente).toUpperCase(), x + 4, priceY, 5f, 0xFFD0565A, true);
        else if (entry.cash > 0 && entry.coins > 0) { int after = price(graphics, x + 4, priceY, true, ShopData.num(entry.cash), 5f); price(graphics, after + 6, priceY, false, ShopData.num(entry.coins), 5f); }
        else if (entry.cash <= 0 && entry.coins != 0) price(graphics, x + 4, priceY, false, ShopData.num(entry.coins) + " • " + entry.dur, 5f);
        else price(graphics, x + 4, priceY, true, ShopData.num(entry.cash) + " • " + entry.dur, 5f);
    }

    /**
     * Name and art on the left, then rarity, type and wrapped info text; stat bars in a column at
     * x+148; purchase buttons right-aligned at the bottom.
     */
    private void detail(GuiGraphics graphics, Entry entry, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Nome no topo.
        s.tt(graphics, s.fitT(entry.nome, 8f, true, 140), x + 8, y, 8f, 0xFFFF5A1F, true);
        int artY = y + 12;
        if (entry.kind.equals("vip") && !entry.id.isEmpty()) s.rankTag(graphics, entry.id, x + 72 - 50, artY + 5, 30, false); // tema, em destaque
        else if (!entry.arte.isEmpty()) Splash.draw(graphics, entry.arte, x + 10, artY, 124, 40); else if (entry.icone.startsWith("item:")) drawItem(graphics, entry.icone.substring(5), x + 56, artY + 2, 36); else LauncherBase.ico(graphics, entry.icone, x + 56, artY + 4, 32, 0xFFC9D2DB);

        int textY = artY + 44;
        s.bt(graphics, entry.raridade, x + 8, textY, 5.5f, ShopData.cor(entry.raridade));
        s.bt(graphics, s.fitB(entry.tipo, 5.5f, 136), x + 8, textY + 7, 5.5f, 0xFFFFFFFF);
        int lineY = textY + 14;
        // Info lines wrap at 136 px. Once lineY passes the limit, every later line breaks at once
        // too, so the rest of the text is skipped.
        for (String line : entry.info) for (String wrapped : s.wrapB(line, 5f, 136)) {
            if (lineY > y + h - 22) break;
            // Only the first wrapped line sits at textY + 14, so only it gets the accent colour.
            s.bt(graphics, wrapped, x + 8, lineY, 5f, lineY == textY + 14 ? 0xFF36C8E8 : 0xFFC9D2DB); lineY += 6;
        }

        // Status ao lado (à direita do texto, à esquerda dos botões): o NOME de cada atributo + a
        // QUANTIDADE na mesma linha, e a barra embaixo. Arma TACZ usa os dados do GunView.
        int statsX = x + 148, statsW = 62, sw = 62;
        // A TACZ id takes priority over entry.stats. Each GunView row is read as {label, value
        // text, bar fraction}, and at most 6 rows are drawn.
        Object[][] gunStats = entry.tacz.isEmpty() ? null : GunView.stats(entry.tacz);
        if (gunStats != null) {
            for (int i = 0; i < Math.min(6, gunStats.length); i++) statRow(graphics, statsX, y + 2 + i * 12, statsW, sw, (String) gunStats[i][0], (String) gunStats[i][1], (float) gunStats[i][2]);
        } else if (entry.stats != null && entry.kind.equals("peca")) { // peça de conjunto
            // Piece bars are scaled per attribute: armour/100, head/60, explosion/40 and
            // |speed|/10; explosion 20 fills half the bar.
            statRow(graphics, statsX, y + 2,  statsW, sw, "Armadura",   "+" + entry.stats[0],                            entry.stats[0] / 100f);
            statRow(graphics, statsX, y + 14, statsW, sw, "Cabeça",     entry.stats[1] + "%",                            entry.stats[1] / 60f);
            statRow(graphics, statsX, y + 26, statsW, sw, "Explosão",   entry.stats[2] + "%",                            entry.stats[2] / 40f);
            statRow(graphics, statsX, y + 38, statsW, sw, "Velocidade", (entry.stats[3] > 0 ? "+" : "") + entry.stats[3] + "%", Math.abs(entry.stats[3]) / 10f);
        } else if (entry.stats != null && entry.kind.equals("armadura")) { // escala: defesa[0..40] agilidade[0..20]
            statRow(graphics, statsX, y + 2,  statsW, sw, "Defesa",     String.valueOf(entry.stats[0]),                  entry.stats[0] / 40f);
            statRow(graphics, statsX, y + 14, statsW, sw, "Agilidade",  (entry.stats[1] > 0 ? "+" : "") + entry.stats[1] + "%", Math.abs(entry.stats[1]) / 20f);
        } else if (entry.stats != null) {
            // Generic stats, such as weapon stats, are scaled against 100 for the bar.
            for (int i = 0; i < Math.min(STAT_NAMES.length, entry.stats.length); i++) statRow(graphics, statsX, y + 2 + i * 12, statsW, sw, STAT_NAMES[i], String.valueOf(entry.stats[i]), entry.stats[i] / 100f);
        }

        // The button row sits 16 px above the pane bottom; standard buttons are 70 px wide.
        int by = y + h - 16, bw = 70;
        if (entry.owned) solidBtn(graphics, "NA CONTA", x + w - 8 - bw, by, bw, 14, 0xFF2A3A4A, 0xFF93A1B0, 0, 0, -1, -1);
        else if (entry.patente > PlayerData.patente) {
            // Item travado: no lugar do botão, a patente que desbloqueia e a patente atual.
            String lock = "DESBLOQUEIA NA PATENTE " + entry.patente;
            // Button width is the label width plus 22 px, leaving room for the padlock icon and
            // padding.
            int lw = s.ttw(lock, 6.5f, true) + 22;
            solidBtn(graphics, "", x + w - 8 - lw, by, lw, 14, 0xFF2A3A4A, 0xFF93A1B0, 0, 0, -1, -1);
            LauncherBase.ico(graphics, "cadeado", x + w - 8 - lw + 5, by + 3, 8, 0xFFD0565A);
            s.tt(graphics, lock, x + w - 8 - lw + 16, by + 4.5f, 6.5f, 0xFFD0565A, true);
            s.bt(graphics, "Sua patente: " + PlayerData.patente + " • " + Patentes.nome(PlayerData.patente), x + w - 8 - lw, by - 7, 5f, 0xFF93A1B0);
        }
        else if (entry.kind.equals("consumivel")) {
            // Consumível empilha: dois botões de compra por coins, ×1 e ×10.
            int x1 = x + w - 8 - bw;
            // The ×10 button shows ten times the unit coin price and sits rightmost; the ×1 button
            // goes 4 px to its left.
            moneyBtn(graphics, false, entry.coins * 10, x1, by, bw, 14, A_BUY_10, sel, mouseX, mouseY);
            s.bt(graphics, "×10", x1, by - 7, 5f, 0xFF93A1B0);
            int x2 = x1 - (bw + 4);
            moneyBtn(graphics, false, entry.coins, x2, by, bw, 14, A_BUY_COINS, sel, mouseX, mouseY);
            s.bt(graphics, "×1", x2, by - 7, 5f, 0xFF93A1B0);
        }
        else {
            // Buttons are laid out from right to left. A cash button appears when cash > 0 or
            // coins == 0, so an item free in coins still gets one, and the coins button goes to
            // its left.
            int bx = x + w - 8;
            if (entry.cash > 0 || entry.coins == 0) { bx -= bw; moneyBtn(graphics, true, entry.cash, bx, by, bw, 14, A_BUY_CASH, sel, mouseX, mouseY); bx -= 4; }
            if (entry.coins > 0) moneyBtn(graphics, false, entry.coins, bx - bw, by, bw, 14, A_BUY_COINS, sel, mouseX, mouseY);
        }
    }

    /**
     * Boxes are walked from last to first, so the box drawn last, and therefore on top, takes the
     * click. Returns true whenever a box with a non-zero action was hit.
     */
    boolean click(int mouseX, int mouseY) {
        for (int hi = boxes.size() - 1; hi >= 0; hi--) {
            int[] box = boxes.get(hi); if (!LauncherBase.inside(box, mouseX, mouseY) || box[4] == 0) continue;
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, .4f);
            switch (box[4]) {
                // Clicking the active class clears the filter. row and sel reset because the list
                // changes.
                case A_CLASS -> { cls = cls == box[5] ? -1 : box[5]; row = 0; sel = 0; }
                // Position and selection reset only when the tab actually changes.
                case A_SUB -> { if (sub != box[5]) { row = 0; sel = 0; } sub = box[5]; }
                case A_ITEM -> sel = box[5];
                case A_BUY_COINS, A_BUY_CASH, A_BUY_10 -> {
                    // box[5] is the list index from the last draw and the list is rebuilt here; an
                    // index out of range still consumes the click.
                    List<Entry> items = entries(); if (box[5] >= items.size()) return true; sel = box[5];
                    Entry entry = items.get(box[5]); String currency = box[4] == A_BUY_CASH ? "cash" : "coins";
                    // Consumível empilha: ×1 compra uma unidade, ×10 compra dez.
                    if (entry.kind.equals("consumivel")) {
                        // Consumables are always charged in coins, 10 or 1 units depending on
                        // which button was held.
                        int amount = box[4] == A_BUY_10 ? 10 : 1;
                        startHold(box, () -> buy(entry.id, entry.nome, "coins", amount));
                        return true;
                    }
                    // A VIP without an id falls through to the "coming soon" toast below.
                    if (entry.kind.equals("vip") && !entry.id.isEmpty()) {
                        startHold(box, () -> buyRank(entry.id, entry.nome));
                        return true;
                    }
                    if (entry.kind.equals("destaque") || entry.kind.equals("caixa") || entry.kind.equals("vip")) {
                        s.toast("Compras de " + (entry.kind.equals("caixa") ? "Warbox" : entry.kind.equals("vip") ? "VIP" : "destaques") + " chegam em breve."); return true;
                    }
                    // Every other kind buys by id in the currency of the button pressed.
                    startHold(box, () -> buy(entry.id, entry.nome, currency));
                    return true;
                }
                default -> s.toast("Disponível em breve.");
            }
            return true;
        }
        return false;
    }

    /** Ativa um VIP pelo servidor e atualiza saldo e rank locais. */
    private void buyRank(String id, String nome) {
        // A null json means the account service could not be reached; an "erro" field is shown to
        // the player as is.
        PlayerData.action("/arsenal/rank", "item=" + PlayerData.enc(id), json -> {
            if (json == null) { s.toast("Serviço de contas fora do ar. Tente de novo."); return; }
            if (json.has("erro")) { s.toast(json.get("erro").getAsString()); return; }
            LauncherBase.play(SoundEvents.PLAYER_LEVELUP, 1.2f, .7f);
            LauncherConfig config = LauncherConfig.get();
            // Local balance and rank are updated from the server's reply, not from local
            // arithmetic.
            config.cash = ShopData.num(json.get("saldo").getAsLong());
            config.rankId = id; config.rankExpira = json.get("expira").getAsLong();
            // Days left are computed as (expiry − now) / 86,400,000 ms, floored and kept at 0 or
            // above: 10.5 days shows 10.
            long dias = Math.max(0, (config.rankExpira - System.currentTimeMillis()) / 86_400_000L);
            s.toast("✔ " + nome + " ativado! " + dias + " dias restantes.");
        });
    }

    /**
     * Passing the current row lets the drag move relative to where it started.
     */
    void press(int mouseX, int mouseY) { arrasto.press(mouseX, mouseY, row); }
    /**
     * A negative result means no drag is active. The step per row is 49 px, and curso and maxRow
     * come from the last draw.
     */
    boolean drag(int mouseY) { int v = arrasto.drag(mouseY, CARD_H + GAP, curso, maxRow); if (v < 0) return false; row = v; return true; }
    void release() { arrasto.release(); }

    /** Scroll do mouse rola a grade uma linha por vez. */
    boolean scroll(int mouseX, int mouseY, double amount) {
        // Ignored before the first draw, outside the grid, or for a zero delta.
        if (gridBox == null || !LauncherBase.inside(gridBox, mouseX, mouseY) || amount == 0) return false;
        // A negative amount (wheel down) moves one row down, clamped to 0..maxRow; at row 2 with
        // maxRow 2, row stays 2.
        row = Math.max(0, Math.min(maxRow, row + (amount < 0 ? 1 : -1)));
        return true;
    }
}
