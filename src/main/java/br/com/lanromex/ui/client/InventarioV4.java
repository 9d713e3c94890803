/*
 * Renders and handles the loadout screen: a class column, five tabs, a slot column, a scrollable
 * list of the player's items, a detail card, and a separate decoration page. Each draw rebuilds
 * the hit boxes through box(), and click walks them newest first, dispatching on the action code
 * in b[4] with an index in b[5]. The candidate list comes from options(), which reads the sub,
 * slot and part fields, so click handlers change those fields and reset sel and scrollRow to force
 * a fresh pick. Equipping writes the choice into PlayerData at once and sends it through equip()
 * or PlayerData.action, while buying items and decorations waits for a held click via startHold
 * and tickHold.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;

/**
 * Inventário v4: coluna de classes, abas de armas, proteção, reforços,
 * personalização e decoração. Equipar envia a escolha para a conta (item=…).
 */
final class InventarioV4 extends V4Panel {

  /**
   * Tab labels. The array index is the value stored in sub: 0 weapons, 1 protection, 2
   * reinforcements, 3 customization, 4 decoration. The branches in draw, options and detail test
   * these numbers.
   */
  private static final String[] SUBS =
      {"ARMAS", "PROTEÇÃO", "REFORÇOS", "PERSONALIZAÇÃO", "DECORAÇÃO"};
  /**
   * Labels for the generic stat bars in detail, used when no GunView data exists. Only as many
   * bars are drawn as both this array and Opt.stats allow.
   */
  private static final String[] STAT_NAMES =
      {"Dano", "Alcance", "Cadência", "Controle", "Mobilidade"};

  /**
   * Action codes stored in each hit box at b[4]. click dispatches on them and skips boxes whose
   * code is 0. A_SOON, and any code without its own case, falls into the default toast.
   */
  private static final int A_CLASS = 1, A_SUB = 2, A_SLOT = 3, A_ITEM = 4,
      A_EQUIP = 5, A_BUY_COINS = 6, A_BUY_CASH = 7, A_PRESET = 8, A_SOON = 9,
      A_SKIN = 10, A_TO_SHOP = 11, A_PART = 12, A_DECOR = 13, A_TREINO = 14;

  /**
   * Layout in pixels relative to the panel x: slot column width, list column x and width, detail
   * column x, and card height. List rows advance by 40, which is the 38 px card plus a 2 px gap.
   */
  private static final int COL1 = 98, COL2X = 103, COL2W = 93, COL3X = 206, ITEM_H = 38;

  /**
   * slot keeps its value when the tab changes, which is why options and equipIndex test sub before
   * slot.
   */
  private int sub, slot; // slot: 0 prim, 1 sec, 2 faca, 3..6 gadgets
  /**
   * sel indexes the owned() list, not options(). A value of -1, or any out-of-range value, makes
   * the next draw pick the equipped entry. scrollRow is the first visible row, and maxRow is its
   * upper bound from the last draw.
   */
  private int sel = -1, scrollRow, maxRow;
  /**
   * Screen rectangle of the visible list from the last draw. scroll uses it to accept wheel events
   * only over the list, and it is null until the first list draw.
   */
  private int[] listBox;
  /**
   * Scrollbar drag helper. draw hands it the list area and thumb track each frame, and press, drag
   * and release feed it mouse input.
   */
  private final Arrasto arrasto = new Arrasto();
  /**
   * Pixels the thumb can travel (track minus thumb height). It is computed in draw and passed to
   * arrasto.drag to turn a mouse offset into a row.
   */
  private int curso;

  /**
   * One selectable entry. qtd is -1 for permanent items, -2 for the class item, and the account
   * stock for consumables. When drawing, arte, item and icone are tried in that order. stats is
   * null for skins, gadgets and the class item.
   */
  private record Opt(String id, String nome, String tipo, String arte, String icone,
      String tacz, int patente, int coins, int cash, int[] stats, boolean owned,
      boolean equipped, String raridade, String item, int qtd) {}
  /**
   * Selected armor part on the protection tab, used as the row index into PARTS.
   */
  private int part = 1; // 0 capacete, 1 colete, 2 perneira, 3 botas
  /**
   * Per part: the on-screen label, the piece type matched against ShopData.Peca.peca and used in
   * the armasClasse key, and the icon shown when the part is empty.
   */
  private static final String[][] PARTS = {
      {"CAPACETE", "capacete", "capacete"}, {"COLETE", "colete", "colete"},
      {"PERNEIRA", "perneira", "luvas"}, {"BOTAS", "botas", "botas"}
  };

  InventarioV4(LauncherScreen s) { super(s); }

  /**
   * Index of the current class, used for the CLASS_IDS, CLASS_NAMES and CLASS_ITEM lookups
   * throughout.
   */
  private int cls() { return classIndex(PlayerData.classe); }

  /** IDs dos espaços de equipamento (slots 3..6). */
  private static final String[] SLOT_IDS =
      {"granada", "tatico", "tatico2", "classe"};
  /**
   * Read once by draw: when set, the list entry with this id becomes sel, and the field is
   * cleared.
   */
  private String pendingSkin; // skin a selecionar no próximo desenho

  /**
   * Builds every candidate for the current tab and slot, owned or not; owned() filters it
   * afterwards. Branch order matters: protection and customization are chosen by sub first, then
   * the class item, gadgets and weapons by slot, so a leftover slot value does not affect those
   * two tabs. The equipped flag is derived here rather than stored, with a default taken when the
   * stored choice is missing or unusable.
   */
  private List<Opt> options() {
    ShopData shop = ShopData.get();
    List<Opt> out = new ArrayList<>();
    if (sub == 1) {
      String tipoPeca = PARTS[part][1];
      ShopData.Peca equipada = equippedPiece(tipoPeca);
      for (ShopData.Peca p : shop.pecas) {
        if (!tipoPeca.equals(p.peca)) continue;
        // Pieces that cost neither coins nor cash are base gear and count as owned without a
        // purchase.
        boolean base = p.coins == 0 && p.cash == 0;
        boolean has = base || PlayerData.itens.contains(p.id);
        // Strips any namespace before the first colon so the art lookup uses the bare path; for
        // example, a:b becomes b.
        String peca = p.item.contains(":")
            ? p.item.substring(p.item.indexOf(':') + 1) : p.item;
        String art = Splash.file("armaduras", peca);
        // Rarity comes from the unlock rank: 20 and up is Épica, 8 to 19 Rara, 2 to 7 Incomum, and
        // anything lower Comum. A rank of 8 therefore gives Rara.
        String raridade = p.patente >= 20 ? "Épica" : p.patente >= 8 ? "Rara"
            : p.patente > 1 ? "Incomum" : "Comum";
        // Armor stats are packed as armor, headshot, explosion and speed, the order in which
        // detail reads them.
        out.add(new Opt(p.id, p.nome, "Conjunto " + p.conjuntoNome,
            art == null ? "" : art, "colete", "", p.patente, p.coins, p.cash,
            new int[]{p.armadura, p.cabeca, p.explosao, p.velocidade}, has,
            equipada != null && equipada.id.equals(p.id), raridade, p.item, -1));
      }
      return out;
    }
    if (sub == 3) {
      ShopData.Arma prim = primary(shop);
      // With no weapon at all, the customization list stays empty.
      if (prim == null) return out;
      String eq = PlayerData.skins.getOrDefault(prim.id, "");
      // The first entry is the default look, with an empty id. It counts as equipped when no skin
      // is stored for the primary, and equipIndex treats the empty id as removing the skin.
      out.add(new Opt("", "Padrão • " + prim.nome, "Aparência original",
          gunArt(prim.id, prim.arte), "municao", prim.tacz, 1, 0, 0, null, true,
          eq.isEmpty(), "Comum", "", -1));
      for (ShopData.Skin sk : shop.skins) {
        if (!sk.arma.equals(prim.id)) continue;
        out.add(new Opt(sk.id, sk.nome, "Skin • " + prim.nome,
            gunArt(sk.id, gunArt(prim.id, prim.arte)), "favorito", sk.tacz,
            sk.patente, sk.coins, sk.cash, null, PlayerData.itens.contains(sk.id),
            sk.id.equals(eq), sk.raridade, "", -1));
      }
      return out;
    }
    if (slot == 6) { // item de classe: gratuito, troca junto com a classe
      String[] im = CLASS_ITEM[cls()];
      // The class item is always owned and equipped, and its qtd of -2 marks the three respawning
      // uses shown in the list and gear box.
      out.add(new Opt(im[0], im[1], "Item da classe " + CLASS_NAMES[cls()], "",
          "kit-medico", "", 1, 0, 0, null, true, true, "Comum", im[0], -2));
      return out;
    }
    if (slot >= 3) {
      // gadgets: lista filtrada pelo espaço escolhido (tatico2 usa a lista de tatico)
      String prefix = SLOT_IDS[slot - 3];
      // The stored gadget choice is keyed by the space id alone, not by class.
      String eq = PlayerData.armasClasse.getOrDefault(prefix, "");
      List<ShopData.Equipamento> disp = new ArrayList<>();
      for (ShopData.Equipamento e : shop.equipamentos)
        if ((prefix.equals("tatico2") ? "tatico" : prefix).equals(e.slot)) disp.add(e);
      // efetivo is what actually counts as equipped. It is the stored choice if usable(),
      // otherwise the first free permanent gadget of the space, otherwise nothing. For example, a
      // stored grenade with stock 0 falls back to the free permanent one.
      String efetivo = "";
      for (ShopData.Equipamento e : disp)
        if (e.id.equals(eq) && usable(e)) efetivo = e.id;
      if (efetivo.isEmpty()) for (ShopData.Equipamento e : disp)
        if (!e.consumivel && e.coins == 0 && e.cash == 0) {
          efetivo = e.id;
          break;
        }
      for (ShopData.Equipamento e : disp) {
        // Only consumables carry a stock count; -1 marks permanents.
        int qtd = e.consumivel
            ? PlayerData.estoque.getOrDefault(e.id, 0) : -1;
        // Gadget rarity: rank 10 and up is Épica, 5 to 9 Rara, lower consumables Incomum, and
        // other lower items Comum.
        String raridade = e.patente >= 10 ? "Épica" : e.patente >= 5 ? "Rara"
            : e.consumivel ? "Incomum" : "Comum";
        // owned is usable(), and a consumable without stock can never be efetivo, so such a
        // consumable is hidden from owned().
        out.add(new Opt(e.id, e.nome, (e.consumivel ? "Consumível" : "Permanente")
            + " • 1 por vida", "", "granada", "", e.patente, e.coins, e.cash,
            null, usable(e), e.id.equals(efetivo), raridade, e.item, qtd));
      }
      return out;
    }
    List<ShopData.Arma> fonte;
    String equipada;
    if (slot == 1) {
      fonte = shop.secundarias;
      equipada = PlayerData.secundaria;
    } else if (slot == 2) {
      fonte = shop.facas;
      equipada = PlayerData.faca;
    } else {
      // Primary candidates are the weapons whose classeId matches the current class; if none
      // match, the whole weapon list is used.
      fonte = new ArrayList<>();
      // primária: só armas da classe escolhida
      for (ShopData.Arma a : shop.armas)
        if (CLASS_IDS[cls()].equals(a.classeId)) fonte.add(a);
      if (fonte.isEmpty()) fonte = shop.armas;
      equipada = PlayerData.primaria;
    }
    for (int i = 0; i < fonte.size(); i++) {
      ShopData.Arma a = fonte.get(i);
      // && binds before ||, so a weapon is owned when it is free or bought.
      boolean has = a.coins == 0 && a.cash == 0 || PlayerData.itens.contains(a.id);
      // With nothing stored for the slot, the first weapon of the list counts as equipped.
      boolean efetiva = a.id.equals(equipada) || (equipada.isEmpty() && i == 0);
      // Weapon rarity: 20 and up is Lendária, 10 to 19 Épica, 5 to 9 Rara, and anything lower
      // Comum.
      String raridade = a.patente >= 20 ? "Lendária" : a.patente >= 10 ? "Épica"
          : a.patente >= 5 ? "Rara" : "Comum";
      out.add(new Opt(a.id, a.nome, a.tipo + (a.classe.isEmpty() ? "" : " • " + a.classe),
          gunArt(a.id, a.arte), "municao", a.tacz, a.patente, a.coins, a.cash,
          a.stats, has, efetiva, raridade, "", -1));
    }
    return out;
  }

  /** A armadura equipada de uma parte para a classe atual, ou null se vazio. */
  static ShopData.Peca equippedPiece(String tipo) {
    // The stored piece id for this class and part uses the key class id, underscore, piece type,
    // the same key equipIndex writes. The method returns the stored piece only if it is free or
    // bought. Otherwise it returns the first free piece of that type in shop order, or null when
    // the type has none.
    String id = PlayerData.armasClasse.getOrDefault(PlayerData.classe + "_" + tipo, "");
    ShopData.Peca primeiraBase = null;
    for (ShopData.Peca p : ShopData.get().pecas) {
      if (!tipo.equals(p.peca)) continue;
      boolean has = p.coins == 0 && p.cash == 0 || PlayerData.itens.contains(p.id);
      if (p.id.equals(id) && has) return p;
      if (primeiraBase == null && p.coins == 0 && p.cash == 0) primeiraBase = p;
    }
    return primeiraBase;
  }

  /** Válido de usar: consumível com estoque ou permanente já comprado. */
  private static boolean usable(ShopData.Equipamento e) {
    // A consumable is usable only with stock above 0, even after purchase; a permanent must be
    // free or owned.
    if (e.consumivel) return PlayerData.estoque.getOrDefault(e.id, 0) > 0;
    return e.coins == 0 && e.cash == 0 || PlayerData.itens.contains(e.id);
  }

  /** Opção equipada no slot dado, ou null se vazio. */
  private Opt equippedIn(int slotIdx) {
    // Temporarily points slot at slotIdx because options() reads that field, then restores it so
    // the current selection is untouched. When several entries are equipped, the last one wins.
    // gearSlot calls this during draw, so the list is rebuilt once per gadget box each frame.
    int antes = slot;
    slot = slotIdx;
    Opt eq = null;
    for (Opt o : options())
      if (o.equipped) eq = o;
    slot = antes;
    return eq;
  }

  /**
   * This is the visible list: entries that are owned or equipped. Its indexes are what sel, A_ITEM
   * and the buy boxes refer to. click and equipIndex rebuild it the same way to map a box index
   * back to an entry.
   */
  private List<Opt> owned() {
    List<Opt> out = new ArrayList<>();
    for (Opt o : options())
      if (o.owned || o.equipped) out.add(o);
    return out;
  }

  /**
   * Picks the stored primary if it belongs to the current class, else the class's first weapon,
   * else the first weapon overall. It returns null only when the shop has no weapons.
   */
  private ShopData.Arma primary(ShopData shop) {
    ShopData.Arma primeira = null;
    for (ShopData.Arma a : shop.armas) {
      if (!CLASS_IDS[cls()].equals(a.classeId)) continue;
      if (primeira == null) primeira = a;
      if (a.id.equals(PlayerData.primaria)) return a;
    }
    return primeira != null ? primeira : (shop.armas.isEmpty() ? null : shop.armas.get(0));
  }

  /**
   * Returns the item with the given id, or the list's first item as a default, or null for an
   * empty list.
   */
  private ShopData.Arma find(List<ShopData.Arma> l, String id) {
    for (ShopData.Arma a : l) if (a.id.equals(id)) return a;
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  void draw(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
    // Hit boxes are rebuilt every frame, so click only sees what was drawn last.
    boxes.clear();
    // Called with false on every frame, before anything below reads PlayerData.
    PlayerData.refresh(false);

    ShopData shop = ShopData.get();
    // coluna 1: seletor de classes
    int col1x = x + w + 8;
    classCol(g, col1x, y, cls(), A_CLASS, mx, my);
    // botão grande "CAMPO DE TREINO" — rente à base da coluna
    int tbw = 78, tbh = 20;
    // The training button sits at the panel bottom, but never closer than 34 px below the end of
    // the class column, leaving room for the preset row above it.
    int tbx = col1x, tby = Math.max(classColEnd(y) + 34, y + h - tbh - 3);
    int[] tb = box(tbx, tby, tbw, tbh + UiPadrao.sombra(tbh), A_TREINO, 0);
    boolean tbHov = LauncherBase.inside(tb, mx, my);
    int tbY = UiPadrao.face(g, tbx, tby, tbw, tbh, 0xFFFF5A1F, tbHov, true, false, 0f);
    String tbL = "» CAMPO DE TREINO";
    // The label scale shrinks so the text fits the button width minus 8 px. For a text 100 px wide
    // at 6.5, the scale becomes 6.5 × 70 / 100 = 4.55. It never grows past 6.5, and max(1f) keeps
    // the divisor above zero.
    float tbSc = Math.min(6.5f, 6.5f * (tbw - 8) / Math.max(1f, s.ttw(tbL, 6.5f, true)));
    s.tt(g, tbL, tbx + (tbw - s.ttw(tbL, tbSc, true)) / 2f, tbY + (tbh - tbSc * 0.72f) / 2f - 0.5f,
        tbSc, 0xFFFFFFFF, true);
    s.bt(g, "Teste o que está equipado", tbx, tby - 8, 4.5f, 0xFF93A1B0);
    // PREDEFINIÇÕES: cabeçalho + 3 blocos (só o 1 tem alguma coisa agora)
    int predx = col1x;
    int predy = classColEnd(y) + 7;
    s.bt(g, "PREDEFINIÇÕES", predx, predy, 5f, 0xFF93A1B0);
    // Three preset boxes, 12 px apart. Only the first is highlighted, and clicking 2 or 3 just
    // shows a toast.
    for (int i = 0; i < 3; i++) {
      int pbx = predx + i * 12, pby = predy + 8;
      int[] pb = box(pbx, pby, 10, 10, A_PRESET, i);
      boolean on = i == 0;
      boolean hov = LauncherBase.inside(pb, mx, my);
      g.fill(pbx, pby, pbx + 10, pby + 10,
          on ? 0xFFFF5A1F : (hov ? 0x40FFFFFF : 0x24FFFFFF));
      String n = String.valueOf(i + 1);
      s.tt(g, n, pbx + 5 - s.ttw(n, 6.5f, true) / 2f, pby + 2.5f, 6.5f, 0xFFFFFFFF, true);
    }
    // coluna 2: abas
    panel(g, x, y, w, h, SUBS, sub, A_SUB, 10, 12, true, mx, my);
    // The list, slot column and detail card start 21 px below the panel top, under the tab row.
    int listY = y + 21;

    // decoração e reforços ocupam o painel inteiro
    if (sub == 4) {
      // Decoration draws its own full-panel page and returns, so the list and detail columns are
      // not drawn for it.
      drawDecor(g, x, listY, w, y + h - listY, mx, my);
      return;
    }
    if (sub == 2) {
      s.tt(g, "REFORÇOS", x + 12, listY + 6, 10, 0xFFFFFFFF, true);
      s.tt(g, "EM BREVE", x + 12, listY + 19, 6.5f, 0xFFFF7A45, true);
      int ry = listY + 32;
      for (String l : s.wrapB("Itens de uso rápido para a partida: munição extra, "
          + "kit médico, granadas especiais e reforços de classe.", 6, w - 24)) {
        s.bt(g, l, x + 12, ry, 6, 0xFFC9D2DB);
        ry += 8;
      }
      // tickHold also runs on this early return, as it does at the end of draw.
      tickHold(g);
      return;
    }
    if (sub == 0) { // armas: primária + secundária + faca + 4 espaços de gadget
      // The boxes show the effective choices: find falls back to the first secondary or knife when
      // nothing matches the stored id.
      ShopData.Arma prim = primary(shop);
      ShopData.Arma sec = find(shop.secundarias, PlayerData.secundaria);
      ShopData.Arma faca = find(shop.facas, PlayerData.faca);
      slotBox(g, x, listY, COL1, 38, "PRIMÁRIA", prim, 0, mx, my);
      slotBox(g, x, listY + 38 + 2, COL1, 38, "SECUNDÁRIA", sec, 1, mx, my);
      slotBox(g, x, listY + 80, COL1, 38, "CORPO A CORPO", faca, 2, mx, my);
      String[][] base = {
          {"GRANADA", "granada"}, {"ESPAÇO 1", "municao"},
          {"ESPAÇO 2", "municao"}, {"ESPECIAL", "kit-medico"}
      };
      // Gadget grid of 2 by 2 boxes, 50 px apart horizontally and 38 px vertically. Their indexes
      // run 3 to 6, so they share the A_SLOT code with the weapon boxes.
      int ateiro = listY + 120;
      for (int i = 0; i < 4; i++)
        gearSlot(g, x + (i % 2) * 50, ateiro + (i / 2) * 38, 48, 36,
            base[i][0], base[i][1], 3 + i, mx, my);
    } else if (sub == 1) { // proteção: 4 partes empilhadas + resumo
      // total sums the armor of the equipped pieces, set counts filled parts, and conjuntos
      // collects their set ids. The bonus text requires all four parts from a single set.
      int total = 0, set = 0;
      Set<String> conjuntos = new HashSet<>();
      for (int i = 0; i < 4; i++) {
        ShopData.Peca p = equippedPiece(PARTS[i][1]);
        pieceSlot(g, x, listY + i * 40, COL1, 38, i, p, mx, my);
        if (p != null) {
          total += p.armadura;
          conjuntos.add(p.conjunto);
          set++;
        }
      }
      int ry = listY + 160 + 2;
      s.tt(g, "ARMADURA TOTAL", x + 2, ry, 5.5f, 0xFF93A1B0, true);
      String tot = String.valueOf(total);
      s.tt(g, tot, x + COL1 - 2 - s.ttw(tot, 7, true), ry - 1, 7, 0xFF36C8E8, true);
      boolean completo = set == 4 && conjuntos.size() == 1;
      s.bt(g, completo ? "✔ Conjunto completo: +5% velocidade e −5% de dano"
          : "Vista as 4 peças do mesmo conjunto para ganhar bônus.", x + 2, ry + 9, 4.5f,
          completo ? 0xFF2BE38A : 0xFF5F6D7C);
    } else { // skins: só a primária no grid + dica
      // Customization shows only the primary box; clicking it through A_SLOT switches back to the
      // weapons tab.
      slotBox(g, x, listY, COL1, 38, "PRIMÁRIA", primary(shop), 0, mx, my);
      int ry = listY + 38 + 8;
      s.bt(g, "Escolha a aparência da", x + 2, ry, 5, 0xFF93A1B0);
      s.bt(g, "arma primária da classe.", x + 2, ry + 6, 5, 0xFF93A1B0);
    }

    // coluna 2 (x COL2X): lista de seleção — cards de altura fixa (38)
    List<Opt> list = owned();
    if (pendingSkin != null) { // skin recém-comprada já chega selecionada
      for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(pendingSkin)) sel = i;
      pendingSkin = null;
    }
    if (sel < 0 || sel >= list.size()) { // abriu uma categoria: equipado primeiro
      sel = 0;
      // With several equipped entries, the last one wins; with none, sel stays 0.
      for (int i = 0; i < list.size(); i++) if (list.get(i).equipped) sel = i;
    }
    // Counts the rows that fit, 40 px each, after a 4 px margin, with at least 1. For example, h =
    // 200 leaves 179 px, and (179 − 4) / 40 = 4 rows; with 10 entries, maxRow is then 6.
    int rowsVis = Math.max(1, (y + h - listY - 4) / 40);
    maxRow = Math.max(0, list.size() - rowsVis);
    // Clamps the scroll position after the list shrank, for instance after a class change.
    scrollRow = Math.min(scrollRow, maxRow);
    listBox = new int[] {x + COL2X, listY, COL2W, rowsVis * 40};
    for (int i = scrollRow; i < Math.min(list.size(), scrollRow + rowsVis); i++)
      listItem(g, list.get(i), i, x + COL2X, listY + (i - scrollRow) * 40, mx, my);
    // barra de rolagem fina e arrastável (2px)
    int barX = x + COL2X + COL2W + 2, trilho = rowsVis * 40 - 2;
    g.fill(barX, listY, barX + 2, listY + trilho, 0x14FFFFFF);
    arrasto.area = listBox;
    // Cleared each frame, so when there is nothing to scroll there is no thumb to grab.
    arrasto.barra = null;
    if (maxRow > 0) {
      // Thumb height is proportional to the visible share, at least 14 px. With a 158 px track and
      // 4 of 10 rows visible, it is 63 px, leaving curso at 95. scrollRow 3 of maxRow 6 then puts
      // its top 47 px down.
      int polegar = Math.max(14, trilho * rowsVis / list.size());
      int ptop = listY + (trilho - polegar) * scrollRow / maxRow;
      curso = trilho - polegar;
      // The drag hit area spans 6 px, starting 1 px left of the 2 px bar.
      arrasto.barra = new int[] {barX - 1, listY, 6, trilho};
      boolean ativo = LauncherBase.inside(arrasto.barra, mx, my) || arrasto.barraAtiva();
      g.fill(barX, ptop, barX + 2, ptop + polegar, ativo ? 0xFFFF7A45 : 0x59FFFFFF);
    }

    // coluna 3 (x COL3X): ficha detalhada, ou aviso + botão da loja se a lista está vazia
    if (!list.isEmpty())
      detail(g, list.get(sel), x + COL3X, listY, w - COL3X - 4, y + h - listY - 6, mx, my);
    else {
      // With an empty list, a notice and a shop button replace the detail card. listY is advanced
      // locally to stack the wrapped lines.
      List<String> avisos = s.wrapB("Você ainda não tem itens aqui. Compre na "
          + "Loja e eles aparecem nesta lista.", 5.5f, COL2W);
      for (String linha : avisos) {
        s.bt(g, linha, x + COL2X, listY + 4, 5.5f, 0xFF93A1B0);
        listY += 7;
      }
      solidBtn(g, "IR PARA A LOJA", x + COL2X, listY + 8, COL2W, 14,
          0xFFFF5A1F, 0xFFFFFFFF, A_TO_SHOP, 0, mx, my);
    }
    tickHold(g);
  }

  /** slot grande (primária/secundária/faca), altura fixa. */
  private void slotBox(GuiGraphics g, int x, int y, int w, int h, String nome,
      ShopData.Arma arma, int idx, int mx, int my) {
    // Registers the box with A_SLOT and the slot index. The box is highlighted only on the weapons
    // tab when that slot is selected; otherwise it gets an orange outline on hover.
    int[] box = box(x, y, w, h, A_SLOT, idx);
    boolean ativo = sub == 0 && slot == idx;
    boolean hov = LauncherBase.inside(box, mx, my);
    if (ativo) {
      g.fill(x, y, x + w, y + h, 0x0FFF5A1F);
      LauncherBase.outline(g, x, y, w, h, 0xFFFF5A1F, 2);
    } else if (hov) LauncherBase.outline(g, x, y, w, h, 0xFFD2460F, 2);
    s.tt(g, nome, x + 4, y + 3, 5.5f, 0xFF93A1B0, true);
    if (arma != null) {
      // The weapon name is right-aligned and cut to the width left after the label and 12 px of
      // spacing.
      int nmW = w - 12 - s.ttw(nome, 5.5f, true);
      String an = s.fitT(arma.nome, 5.5f, true, nmW);
      s.tt(g, an, x + w - 4 - s.ttw(an, 5.5f, true), y + 3, 5.5f,
          ativo ? 0xFFFF5A1F : 0xFFFFFFFF, true);
      String skin = PlayerData.skins.getOrDefault(arma.id, "");
      // Uses the art of the skin stored for this weapon, when one is stored.
      Splash.draw(g, gunArt(skin.isEmpty() ? arma.id : skin, gunArt(arma.id, arma.arte)),
          x + 9, y + 11, w - 18, h - 20);
      s.bt(g, "Permanente", x + 4, y + h - 7, 4.5f, 0xFFC9D2DB);
    }
  }


  /** Bloco de peça (CAPACETE/COLETE/…): nome do conjunto + armadura. */
  private void pieceSlot(GuiGraphics g, int x, int y, int w, int h,
      int idx, ShopData.Peca peca, int mx, int my) {
    int[] box = box(x, y, w, h, A_PART, idx);
    // The highlight follows part alone, since these boxes are drawn only on the protection tab.
    boolean ativo = part == idx;
    boolean hov = LauncherBase.inside(box, mx, my);
    if (ativo) {
      g.fill(x, y, x + w, y + h, 0x0FFF5A1F);
      LauncherBase.outline(g, x, y, w, h, 0xFFFF5A1F, 2);
    } else if (hov) LauncherBase.outline(g, x, y, w, h, 0xFFD2460F, 2);
    s.tt(g, PARTS[idx][0], x + 4, y + 3, 5.5f, 0xFF93A1B0, true);
    if (peca == null) {
      LauncherBase.ico(g, PARTS[idx][2], x + w / 2 - 8, y + 11, 16, 0x73FFFFFF);
      s.bt(g, "Vazio", x + 4, y + h - 7, 4.5f, 0xFF5F6D7C);
      return;
    }
    int nmW = w - 12 - s.ttw(PARTS[idx][0], 5.5f, true);
    String nome = s.fitT(peca.conjuntoNome, 5.5f, true, nmW);
    s.tt(g, nome, x + w - 4 - s.ttw(nome, 5.5f, true), y + 3, 5.5f,
        ativo ? 0xFFFF5A1F : 0xFFFFFFFF, true);
    // arte da peça; sem arte, o ícone do item
    String caminho = peca.item.contains(":")
        ? peca.item.substring(peca.item.indexOf(':') + 1) : peca.item;
    // The art lookup uses the item id without its namespace; when no art file exists, the item's
    // own icon is drawn instead.
    String art = Splash.file("armaduras", caminho);
    if (art != null) Splash.draw(g, art, x + 9, y + 10, w - 18, h - 19);
    else drawItem(g, peca.item, x + w / 2f - 9, y + 11, 18);
    s.bt(g, "+" + peca.armadura + " de armadura", x + 4, y + h - 7, 4.5f,
        0xFF2BE38A);
  }

  /** slot de colete. */
  private void armorSlot(GuiGraphics g, int x, int y, int w, int h,
      Opt opt, int mx, int my) {
    // Draws a single chest-armor slot, always in the highlighted style. It reads opt.stats[0], so
    // the entry must carry stats.
    g.fill(x, y, x + w, y + h, 0x0FFF5A1F);
    LauncherBase.outline(g, x, y, w, h, 0xFFFF5A1F, 2);
    s.tt(g, "COLETE", x + 4, y + 3, 5.5f, 0xFF93A1B0, true);
    if (opt == null) return;
    String nome = s.fitT(opt.nome, 5.5f, true, w - 40);
    s.tt(g, nome, x + w - 4 - s.ttw(nome, 5.5f, true), y + 3, 5.5f, 0xFFFF5A1F, true);
    if (!opt.arte.isEmpty()) Splash.drawCover(g, opt.arte, x + w / 2 - 14, y + 11, 28, 24);
    else LauncherBase.ico(g, "colete", x + w / 2 - 12, y + 11, 24, 0xFFC9D2DB);
    s.bt(g, "Defesa " + opt.stats[0], x + 4, y + h - 7, 4.5f, 0xFF2BE38A);
  }

  /** bloco de gadget: ícone do equipado; sem equipamento = caixa vazia. */
  private void gearSlot(GuiGraphics g, int x, int y, int w, int h, String label,
      String icone, int idx, int mx, int my) {
    // Follows the same highlight rules as slotBox; the content shown is the entry equippedIn
    // reports for this space.
    int[] box = box(x, y, w, h, A_SLOT, idx);
    boolean ativo = sub == 0 && slot == idx;
    boolean hov = LauncherBase.inside(box, mx, my);
    if (ativo) {
      g.fill(x, y, x + w, y + h, 0x0FFF5A1F);
      LauncherBase.outline(g, x, y, w, h, 0xFFFF5A1F, 2);
    } else if (hov) LauncherBase.outline(g, x, y, w, h, 0xFFD2460F, 2);
    s.tt(g, label, x + 4, y + 3, 5.5f, 0xFF93A1B0, true);
    Opt eq = equippedIn(idx);
    if (eq == null) {
      LauncherBase.ico(g, icone, x + w / 2 - 8, y + 11, 16, 0x73FFFFFF);
      s.bt(g, "Vazio", x + 4, y + h - 7, 4.5f, 0xFF5F6D7C);
    } else {
      drawItem(g, eq.item, x + w / 2f - 8, y + 11, 16);
      s.bt(g, s.fitB(eq.nome, 4.5f, w - 8), x + 4, y + h - 7, 4.5f, ativo ? 0xFFFF5A1F : 0xFFC9D2DB);
      if (eq.qtd >= 0) { // consumível: estoque na conta
        String q = "×" + eq.qtd;
        s.tt(g, q, x + w - 4 - s.ttw(q, 5, true), y + 13, 5, 0xFFFFFFFF, true);
      } else if (eq.qtd == -2) { // usos do item de classe
        s.tt(g, "3", x + w - 8, y + 13, 5, 0xFFFFFFFF, true);
      }
    }
  }

  /** bloco "EM BREVE". */
  private void soonSlot(GuiGraphics g, int x, int y, int w, int h, String label,
      String icone, int mx, int my) {
    // Registers an A_SOON box. click has no case for that code, so clicking it ends in the default
    // "Disponível em breve." toast. The border appears only on hover.
    if (LauncherBase.inside(box(x, y, w, h, A_SOON, 0), mx, my))
      LauncherBase.border(g, x, y, w, h, 0x4DFFFFFF);
    s.tt(g, label, x + 4, y + 3, 5.5f, 0xFF93A1B0, true);
    LauncherBase.ico(g, icone, x + w / 2 - 8, y + 11, 16, 0x73FFFFFF);
    s.bt(g, "Em breve", x + 4, y + h - 7, 4.5f, 0xFF5F6D7C);
  }

  /** item da lista de seleção: mini-card de ALTURA FIXA; equipado marcado no canto. */
  private void listItem(GuiGraphics g, Opt opt, int idx, int x, int y, int mx, int my) {
    // The box index is the entry's index in owned(); clicking it both selects and equips.
    int[] box = box(x, y, COL2W, 38, A_ITEM, idx);
    boolean selecionado = idx == sel;
    boolean hov = LauncherBase.inside(box, mx, my);
    cardBg(g, x, y, COL2W, 38, selecionado, hov);
    if (opt.equipped) { // equipado: contorno pequeno com ponto no canto
      LauncherBase.border(g, x + 3, y + 3, 6, 6, 0xFFFF5A1F);
      g.fill(x + 5, y + 5, x + 7, y + 7, 0xFFFF5A1F);
    }
    String nome = s.fitT(opt.nome, 5.5f, true, COL2W - 16);
    s.tt(g, nome, x + COL2W - 4 - s.ttw(nome, 5.5f, true), y + 3, 5.5f,
        selecionado ? 0xFFFF5A1F : 0xFFFFFFFF, true);
    // Picture priority: the art file, then the in-game item icon, then the generic icon.
    if (!opt.arte.isEmpty())
      Splash.draw(g, opt.arte, x + 11, y + 10, COL2W - 22, 19);
    else if (!opt.item.isEmpty()) // item de jogo: ícone do próprio item
      drawItem(g, opt.item, x + COL2W / 2f - 10, y + 9, 20);
    else LauncherBase.ico(g, opt.icone, x + COL2W / 2 - 9, y + 10, 18, 0xFFC9D2DB);
    // The footer comes from qtd: a count, singular for 1; the class-item usage text for -2; and
    // Permanente for -1. Zero stock is drawn in red.
    String rod = opt.qtd >= 0 ? opt.qtd + (opt.qtd == 1 ? " unidade" : " unidades")
        : opt.qtd == -2 ? "3 usos • +1 a cada 30 s" : "Permanente";
    s.bt(g, rod, x + 4, y + 38 - 7, 4.5f, opt.qtd == 0 ? 0xFFD0565A : 0xFFC9D2DB);
  }

  /** ficha detalhada: info organizada no topo, preview no centro, CTA no rodapé. */
  private void detail(GuiGraphics g, Opt o, int x, int y, int w, int h, int mx, int my) {
    // topo: raridade, nome, tipo
    s.bt(g, o.raridade, x, y, 5.5f, ShopData.cor(o.raridade));
    // Lays out, top to bottom: rarity, name, and wrapped info lines, with the first line (the
    // type) in cyan. Then come the weapon missions, and then either the gadget preview or the stat
    // bars plus, for the primary, thumbnails of owned skins. Each section advances a running y, so
    // sections never overlap.
    s.tt(g, s.fitT(o.nome, 8, true, w), x, y + 7, 8, 0xFFFFFFFF, true);
    List<String> info = new ArrayList<>();
    info.add(o.tipo);
    // gadgets: descrição do equipamento e estoque na conta
    boolean ehGadget = sub == 0 && slot >= 3;
    if (ehGadget) {
      String desc = "";
      // Class item text comes from CLASS_ITEM column 2; other gadgets use the description of the
      // equipamento with the same id.
      if (slot == 6) desc = CLASS_ITEM[cls()][2];
      else for (ShopData.Equipamento e : ShopData.get().equipamentos)
        if (e.id.equals(o.id)) { desc = e.descricao; }
      if (!desc.isEmpty()) info.add(desc);
      if (slot == 6) info.add("Você nasce com 3 usos e recupera 1 a cada 30 s "
          + "(máximo 3). Troca junto com a classe.");
      else if (o.qtd >= 0) info.add("Na conta: " + o.qtd
          + (o.qtd == 1 ? " unidade" : " unidades")
          + ". Sem estoque, volta para o item padrão do espaço.");
    } else if (sub == 3) {
      info.add("A skin muda só a aparência: dano e pente iguais aos da arma original.");
    } else if (sub == 1) {
      // Adds the shop description of the matching armor piece.
      for (ShopData.Peca pc : ShopData.get().pecas)
        if (pc.id.equals(o.id)) info.add(pc.descricao);
      info.add("Vale em todas as classes. A armadura é gasta antes da vida.");
    } else {
      if (!ehGadget) info.add(slot == 0 ? "Arma primária da classe " + CLASS_NAMES[cls()] + "."
          : slot == 1 ? "Pistola: vale para todas as classes."
          : "Corpo a corpo: vale para todas as classes.");
      // Names the skin stored for this weapon id, if that skin exists in the shop.
      String eq = PlayerData.skins.getOrDefault(o.id, "");
      for (ShopData.Skin sk : ShopData.get().skins)
        if (sk.id.equals(eq)) info.add("Skin: " + sk.nome + ".");
    }
    // Info lines start 18 px down and advance 6 px per wrapped line, followed by a 4 px gap before
    // the missions.
    int ry = y + 18;
    for (int i = 0; i < info.size(); i++)
      for (String l : s.wrapB(info.get(i), 5f, w)) {
        s.bt(g, l, x, ry, 5f, i == 0 ? 0xFF36C8E8 : 0xFFC9D2DB);
        ry += 6;
      }
    ry += 4;
    // missão da arma entre a descrição e o preview
    ry = missaoDaArma(g, o, x, ry, w);
    if (ehGadget) {
      // gadget: sem stats de arma — o preview é o próprio item
      drawItem(g, o.item, x + w / 2f - 16, ry, 32);
      // Only consumables (qtd ≥ 0) get a button to the shop. The return skips the stat bars, which
      // gadgets do not have.
      if (o.qtd >= 0) // consumível: reforço é comprado na Loja
        solidBtn(g, "COMPRAR MAIS NA LOJA", x, ry + 40, Math.min(w, 110), 14,
            0xFFFF5A1F, 0xFFFFFFFF, A_TO_SHOP, 0, mx, my);
      return;
    }
    // barras de atributos
    int sy = ry;
    // Real gun stats come from GunView when the entry has a tacz id and is not armor. At most six
    // rows are drawn, 13 px apart, each taking its label, value text and fraction from one row of
    // the result.
    Object[][] gd = !o.tacz.isEmpty() && sub != 1 ? GunView.stats(o.tacz) : null;
    if (gd != null) {
      for (int i = 0; i < Math.min(6, gd.length); i++, sy += 13)
        bar(g, x, sy, w, (String) gd[i][0], (String) gd[i][1], (float) gd[i][2]);
    } else if (sub == 1 && o.stats != null) { // colete: pontos mostram o que protege
      // Each armor bar is scaled to its own range: armor by 100, headshot by 60, explosion by 40,
      // and speed magnitude by 10. So armor 50 fills half, and so does a −5 % speed; bar clamps
      // anything past full.
      bar(g, x, sy, w, "Armadura", "+" + o.stats[0], o.stats[0] / 100f); sy += 13;
      bar(g, x, sy, w, "Tiro na cabeça", o.stats[1] + "%", o.stats[1] / 60f); sy += 13;
      bar(g, x, sy, w, "Explosão", o.stats[2] + "%", o.stats[2] / 40f); sy += 13;
      bar(g, x, sy, w, "Velocidade", (o.stats[3] > 0 ? "+" : "") + o.stats[3] + "%",
          Math.abs(o.stats[3]) / 10f); sy += 13;
    } else if (o.stats != null) {
      // Fallback bars use the stored stats on a 0 to 100 scale.
      for (int i = 0; i < Math.min(STAT_NAMES.length, o.stats.length); i++, sy += 13)
        bar(g, x, sy, w, STAT_NAMES[i], String.valueOf(o.stats[i]), o.stats[i] / 100f);
    }
    if (sub == 0 && slot == 0) { // skins: miniaturas — toca para selecionar
      sy += 2;
      s.tt(g, "SKINS", x + 6, sy, 6.5f, 0xFFFF5A1F, true); sy += 9;
      ShopData shop = ShopData.get();
      int sx = x;
      int mostradas = 0;
      for (ShopData.Skin sk : shop.skins) {
        // At most 4 thumbnails are shown, and only for skins of this weapon that the player owns.
        if (!sk.arma.equals(o.id) || mostradas >= 4) continue;
        if (!PlayerData.itens.contains(sk.id)) continue; // só o que é seu
        // The box index is the skin's position in shop.skins, which the A_SKIN case uses to fetch
        // it back.
        int[] b = box(sx, sy, 19, 19, A_SKIN, shop.skins.indexOf(sk));
        boolean eq = sk.id.equals(PlayerData.skins.getOrDefault(o.id, ""));
        g.fill(sx, sy, sx + 19, sy + 19, 0x66000000);
        LauncherBase.border(g, sx, sy, 19, 19, eq ? 0xFFFF5A1F
            : (LauncherBase.inside(b, mx, my) ? 0x80FF5A1F : 0x40FFFFFF));
        Splash.draw(g, gunArt(sk.id, o.arte), sx + 2, sy + 2, 15, 15);
        sx += 22;
        mostradas++;
      }
      if (mostradas == 0)
        s.bt(g, "Nenhuma skin sua para esta arma.", x, sy + 2, 5f, 0xFF5F6D7C);
    }
  }

  /**
   * Missões ligadas à arma: coleção, texto, progresso e recompensa.
   * Para armas sem missão, a seção não aparece. Devolve o y seguinte.
   */
  private int missaoDaArma(GuiGraphics g, Opt o, int x, int y, int w) {
    // Missions are matched by tacz id; for the primary with a stored skin, that skin's tacz id
    // replaces the weapon's.
    String tacz = o.tacz;
    if (sub == 0 && slot == 0) { // com skin equipada, vale a variação dela
      String eq = PlayerData.skins.getOrDefault(o.id, "");
      for (ShopData.Skin sk : ShopData.get().skins)
        if (sk.id.equals(eq)) tacz = sk.tacz;
    }
    // With no tacz id there are no missions, and y is returned unchanged.
    if (tacz == null || tacz.isEmpty()) return y;
    for (JsonObject m : PlayerData.missoes) {
      boolean ehDaArma = false;
      // A mission belongs to the weapon when any id in its armas array equals the tacz id,
      // ignoring case.
      for (JsonElement id
          : m.getAsJsonArray("armas")) ehDaArma |= id.getAsString().equalsIgnoreCase(tacz);
      if (!ehDaArma) continue;
      int meta = m.get("meta").getAsInt();
      int atual = m.get("progresso").getAsInt();
      boolean feito = m.get("feito").getAsBoolean();
      List<String> linhas = s.wrapB(m.get("nome").getAsString() + ": "
          + m.get("descricao").getAsString(), 4.5f, w - 10);
      // Mission text is cut to three lines, the third ending in an ellipsis fitted to the width.
      if (linhas.size() > 3) {
        linhas = new ArrayList<>(linhas.subList(0, 3));
        linhas.set(2, s.fitB(linhas.get(2) + "...", 4.5f, w - 10));
      }
      // Card height grows with the text. With 2 lines, the bar sits 25 px down and the card is 38
      // px tall, followed by a 4 px gap before the next card.
      int barraY = y + 11 + linhas.size() * 6 + 2;
      int hb = barraY - y + 13;
      g.fill(x, y, x + w, y + hb, 0x33000000);
      g.fill(x, y, x + 2, y + hb, 0xFFFF7AB6);
      String progTxt = feito ? "✔ CONCLUÍDA" : atual + " / " + meta;
      int ptW = s.ttw(progTxt, 6, true);
      String faixa = s.fitT("COLEÇÃO " + m.get("colecao").getAsString().toUpperCase(),
          5.5f, true, w - 16 - ptW);
      s.tt(g, faixa, x + 6, y + 3, 5.5f, 0xFFFF7AB6, true);
      s.tt(g, progTxt, x + w - 4 - ptW, y + 2.5f, 6, feito ? 0xFF3FBF7A : 0xFFFFFFFF, true);
      for (int i = 0; i < linhas.size(); i++)
        s.bt(g, linhas.get(i), x + 6, y + 11 + i * 6, 4.5f, 0xFFC9D2DB);
      g.fill(x + 6, barraY, x + w - 4, barraY + 2, 0x2EFFFFFF);
      // The progress fraction is capped at 1 and divides by at least 1, so a meta of 0 does not
      // divide by zero; 15 of 20 fills 75 %.
      g.fill(x + 6, barraY, x + 6 + (int) ((w - 10) * Math.min(1f, (float) atual
          / Math.max(1, meta))), barraY + 2, 0xFFFF7AB6);
      // An empty reward string is shown as "coming soon".
      String rec = m.get("recompensa").getAsString();
      s.bt(g, s.fitB(rec.isEmpty() ? "Recompensa: em breve" : "Recompensa: " + rec,
          4.5f, w - 10), x + 6, barraY + 4.5f, 4.5f, 0xFF5F6D7C);
      y += hb + 4;
    }
    return y;
  }

  /**
   * Draws the label on the left and the value on the right at a larger size. Below them is a 1 px
   * track, 14 px shorter than the width, filled by fr clamped to 0..1.
   */
  private void bar(GuiGraphics g, int x, int y, int w, String nome, String valor, float fr) {
    s.bt(g, nome, x, y, 5.5f, 0xFFE8EDF2);
    s.tt(g, valor, x + w - s.ttw(valor, 7, true), y - 1, 7, 0xFFFFFFFF, true);
    g.fill(x, y + 8, x + w - 14, y + 9, 0x2EFFFFFF);
    g.fill(x, y + 8, x + (int) ((w - 14) * Math.max(0, Math.min(1, fr))), y + 9,
        0xFFFF5A1F);
  }

  /** Itens de decoração visíveis, por tipo. */
  private List<Decor.Item> banners = Decor.visiveis("banner"), insignias = Decor.visiveis("insignia");
  /**
   * The decoration lists are read at construction and again on each drawDecor. clickDecor indexes
   * into the lists from the last draw, which match the box indexes registered then.
   */
  private List<Decor.Item> cores = Decor.visiveis("cor");
  private Decor.Item dicaItem;   // último item sob o mouse — mantém a dica
  private long dicaEm;           // quando ele esteve sob o mouse (dica dura 400 ms)

  /**
   * Draws a preview of the profile card, then banners, insignias and name colors, each in a grid
   * whose height sets where the next section starts, and finally a hint line for the hovered item.
   * Box indexes encode the section: banners from 0, insignias from 100, colors from 200;
   * clickDecor decodes them.
   */
  private void drawDecor(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
    banners = Decor.visiveis("banner");
    insignias = Decor.visiveis("insignia");
    cores = Decor.visiveis("cor");
    String nome = Minecraft.getInstance().getUser().getName();
    long agora = Util.getMillis();
    // PERFIL: cartão do nome com banner, insígnia e cor equipados
    int yp = y + 4;
    int hFig = 34;
    int wFig = Decor.cartao(s, g, x + 10, yp, hFig, nome, PlayerData.banner,
        PlayerData.insignia, PlayerData.cor, PlayerData.patente, agora, true);
    LauncherBase.outline(g, x + 10, yp, wFig, hFig, 0x40FFFFFF, 1);
    // patente alcançada (launcher-config)
    String patente = LauncherConfig.get().rankId;
    // An empty or missing rank id is passed as null, and no tag is drawn when the returned label
    // is null.
    String rotuloPat = Decor.rotulo(patente != null && !patente.isEmpty() ? patente : null);
    int cx2 = x + 10 + wFig + 8;
    s.bt(g, "Assim seu nome aparece no topo,", cx2, yp + 8, 5.5f, 0xFF93A1B0);
    s.bt(g, "no TAB e no carregamento.", cx2, yp + 16, 5.5f, 0xFF93A1B0);
    // tag da patente com a cor do rank
    if (rotuloPat != null) {
      int cR = Decor.corRank(patente, agora);
      g.fill(cx2, yp + 24, cx2 + s.ttw(rotuloPat, 6.5f, true) + 6,
          yp + 33, cR);
      s.tt(g, rotuloPat, cx2 + 3, yp + 25.5f, 6.5f, 0xFF0A0F15, true);
    }
    Decor.Item dica = null;
    // === banners ===
    int yb = yp + hFig + 8;
    s.tt(g, "BANNER", x + 10, yb, 7.5f, 0xFFFF7A45, true);
    s.bt(g, "fica atrás do seu nome no TAB, no carregamento e em quem te matou",
        x + 14 + s.ttw("BANNER", 7.5f, true), yb + 0.5f, 5, 0xFF93A1B0);
    yb += 10;
    // 5 por fileira, esticados para ocupar a largura
    int cols = 5, cw1 = (w - 20 - (cols - 1) * 4) / cols,
        ch1 = Math.round(cw1 / 4f), gap = 3;
    for (int i = 0; i < banners.size(); i++) {
      Decor.Item b = banners.get(i);
      int bx = x + 10 + (i % cols) * (cw1 + 4), by = yb + (i / cols) * (ch1 + gap);
      int[] box = box(bx, by, cw1, ch1, A_DECOR, i);
      boolean eq = b.id().equals(PlayerData.banner);
      boolean hov = LauncherBase.inside(box, mx, my);
      boolean liberado = Decor.liberado(b);
      // Locked banners are drawn at 35 % opacity, with a padlock.
      Decor.banner(g, b.id(), bx, by, cw1, ch1, liberado ? 1f : 0.35f);
      g.fillGradient(bx, by, bx + cw1, by + ch1, 0x10000000, 0x99000000); // faixa do nome
      s.tt(g, s.fitT(b.nome(), 5.5f, true, cw1 - 6), bx + 3, by + ch1 - 8, 5.5f,
          liberado ? 0xFFFFFFFF : 0xFF93A1B0, true);
      if (!liberado) LauncherBase.ico(g, "cadeado", bx + cw1 - 10, by + 3, 7, 0xFFC9D2DB);
      if (eq) LauncherBase.outline(g, bx, by, cw1, ch1, 0xFFFF5A1F, 2);
      else if (hov) LauncherBase.outline(g, bx, by, cw1, ch1, 0xFFD2460F, 1);
      // The hovered item becomes the hint for the footer.
      if (hov) dica = b;
    }
    // === insígnias (adesivo ao lado do nome) ===
    int yi = yb + ((banners.size() + cols - 1) / cols) * (ch1 + gap) + 6;
    s.tt(g, "INSÍGNIA", x + 10, yi, 7.5f, 0xFFFF7A45, true);
    s.bt(g, "adesivo ao lado do nome", x + 14 + s.ttw("INSÍGNIA", 7.5f, true), yi + 0.5f, 5, 0xFF93A1B0);
    int by2 = yi + 10;
    int is = 18, ig = 3;
    // Icons per row come from 18 px icons with 3 px gaps: w = 300 gives 283 / 21 = 13. There is
    // always at least one icon per row and one row.
    int porLinha = Math.max(1, (w - 20 + ig) / (is + ig));
    int linhas = Math.max(1, (insignias.size() + porLinha - 1) / porLinha);
    for (int i = 0; i < insignias.size(); i++) {
      Decor.Item ins = insignias.get(i);
      int ix = x + 10 + (i % porLinha) * (is + ig), iy = by2 + (i / porLinha) * (is + ig);
      int[] box = box(ix, iy, is, is, A_DECOR, 100 + i);
      boolean eq = ins.id().equals(PlayerData.insignia);
      boolean hov = LauncherBase.inside(box, mx, my);
      boolean liberado = Decor.liberado(ins);
      g.fill(ix, iy, ix + is, iy + is, hov ? 0x40FFFFFF : 0x1AFFFFFF);
      // Locked insignias are faded through the shader color. It must be reset to opaque right
      // after, or everything drawn later would stay faded.
      if (!liberado) RenderSystem.setShaderColor(1f, 1f, 1f, 0.3f);
      Decor.insignia(g, ins.id(), ix + 2, iy + 2, is - 4);
      RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
      if (!liberado) LauncherBase.ico(g, "cadeado", ix + is / 2 - 4, iy + is / 2 - 4,
          8, 0xFFC9D2DB);
      if (eq) LauncherBase.outline(g, ix, iy, is, is, 0xFFFF5A1F, 2);
      if (hov) dica = ins;
    }
    int yTinta = by2 + linhas * (is + ig) + 3;
    // === tinta: a cor do nome ===
    s.tt(g, "COR DO NOME", x + 10, yTinta, 7.5f, 0xFFFF7A45, true);
    int yc = yTinta + 10;
    // uma fileira só, dividida pela largura útil
    int wc = (w - 20 - (cores.size() - 1) * 3) / Math.max(1, cores.size());
    for (int i = 0; i < cores.size(); i++) {
      Decor.Item c = cores.get(i);
      int cx = x + 10 + i * (wc + 3), cy = yc;
      int[] b = box(cx, cy, wc, 14, A_DECOR, 200 + i);
      boolean eq = c.id().equals(PlayerData.cor);
      boolean hov = LauncherBase.inside(b, mx, my);
      boolean liberado = Decor.liberado(c);
      g.fill(cx, cy, cx + wc, cy + 14, hov ? 0x40FFFFFF : 0x1AFFFFFF);
      String nm = s.fitT(c.nome(), 6, true, wc - 4);
      s.tt(g, nm, cx + (wc - s.ttw(nm, 6, true)) / 2f, cy + 4, 6,
          liberado ? Decor.corNome(c.id(), agora, 0xFFFFFFFF)
              : 0x66FFFFFF, true);
      if (eq) LauncherBase.outline(g, cx, cy, wc, 14, 0xFFFF5A1F, 2);
      if (hov) dica = c;
    }
    // === rodapé: como liberar a peça em destaque ===
    int yt = yc + 20;
    // A hovered item refreshes the remembered hint. When nothing is hovered, the last hint
    // persists for 400 ms while the mouse crosses gaps.
    if (dica != null) { dicaItem = dica; dicaEm = agora; }
    else if (dicaItem != null && agora - dicaEm < 400) dica = dicaItem; // a dica dura um pouco após sair
    if (dica != null) {
      boolean liberado = Decor.liberado(dica);
      String equipado = dica.tipo().equals("banner") ? PlayerData.banner
          : dica.tipo().equals("cor") ? PlayerData.cor : PlayerData.insignia;
      // When the item is locked, the message depends on the requirement prefix: dev, coins (hold
      // to buy), mission, rank without a suffix, or anything else with "or above". When it is
      // unlocked, the message says equip or unequip.
      String msg = !liberado ? (dica.requisito().equals("dev")
              ? "Exclusivo da equipe do servidor."
              : dica.requisito().startsWith("coins:")
              ? "Segure o clique para comprar por " + Decor.requisito(dica) + "."
              : dica.requisito().startsWith("missao:")
              ? "Missão: " + Decor.requisito(dica) + "."
              : "Libera com " + Decor.requisito(dica)
                  + (dica.requisito().startsWith("patente") ? "." : " ou acima."))
          : dica.id().equals(equipado) ? "Equipado • clique para tirar" : "Clique para equipar";
      s.tt(g, dica.nome(), x + 10, yt, 7, 0xFFFFFFFF, true);
      s.bt(g, msg, x + 14 + s.ttw(dica.nome(), 7, true), yt + 0.5f, 5.5f,
          liberado ? 0xFF93A1B0 : 0xFFFF8A80);
    } else {
      s.bt(g, "Passe o mouse num item para ver como liberar.", x + 10, yt, 5.5f, 0xFF93A1B0);
    }
    tickHold(g);
  }

  /** Clique num item de decoração: compra segurando, avisa como liberar ou equipa/tira. */
  private void clickDecor(int[] b) {
    // b[5] carries the encoded index; the thresholds 200 and 100 split it back into section and
    // position. This holds as long as banners and insignias each stay under 100.
    int i = b[5];
    String tipo = i >= 200 ? "cor" : i >= 100 ? "insignia" : "banner";
    Decor.Item item = i >= 200 ? cores.get(i - 200)
        : i >= 100 ? insignias.get(i - 100) : banners.get(i);
    // Locked coin items are bought by holding the click; the purchase runs only once the hold
    // completes, and a success records tipo:id in decorCompradas.
    if (!Decor.liberado(item) && item.requisito().startsWith("coins:")) {
      // COMPRA: segura o clique para comprar com coins
      startHold(b, () -> PlayerData.action("/arsenal/decor/comprar",
          "tipo=" + tipo + "&id=" + PlayerData.enc(item.id()),
          ok -> {
            if (ok == null) s.toast("Serviço de contas fora do ar. Tente de novo.");
            else if (ok.has("erro")) s.toast(ok.get("erro").getAsString());
            else {
              PlayerData.decorCompradas.add(tipo + ":" + item.id());
              s.toast("✔ " + item.nome() + " é seu! Clique para equipar.");
            }
          }));
      return;
    }
    // Other locked items only get a toast explaining how to unlock them.
    if (!Decor.liberado(item)) {
      if (item.requisito().startsWith("missao:"))
        s.toast(item.nome() + ": missão — " + Decor.requisito(item) + ".");
      else s.toast(item.nome() + ": libera com " + Decor.requisito(item)
          + (item.requisito().startsWith("patente") ? "." : " ou acima."));
      return;
    }
    String atual = tipo.equals("cor") ? PlayerData.cor : tipo.equals("banner")
        ? PlayerData.banner : PlayerData.insignia;
    // Clicking the equipped item clears it: the local field becomes null and an empty id is sent.
    String novo = item.id().equals(atual) ? "" : item.id();
    // PlayerData changes before the server replies, so the next draw shows the change at once; the
    // reply handler only shows toasts on failure.
    if (tipo.equals("cor")) PlayerData.cor = novo.isEmpty() ? null : novo;
    else if (tipo.equals("banner")) PlayerData.banner = novo.isEmpty() ? null : novo;
    else PlayerData.insignia = novo.isEmpty() ? null : novo;
    // ao responder, invalida a decoração em cache deste nick
    final String nick = Minecraft.getInstance().getUser().getName();
    // Every reply, success or not, invalidates the cached decoration for the player's nick.
    PlayerData.action("/arsenal/decor", "tipo=" + tipo + "&id=" + PlayerData.enc(novo),
        ok -> {
          Decor.invalidar(nick);
          if (ok == null) s.toast("Serviço de contas fora do ar. Tente de novo.");
          else if (ok.has("erro")) s.toast(ok.get("erro").getAsString());
        });
  }

  // ========= input =========

  boolean click(int mx, int my) {
    // Walks boxes newest first, so a box drawn later on top takes the click. The first box hit
    // with a nonzero action is handled and ends the search with true, even if its action changes
    // nothing.
    for (int i = boxes.size() - 1; i >= 0; i--) {
      int[] b = boxes.get(i);
      if (!LauncherBase.inside(b, mx, my) || b[4] == 0) continue;
      LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f);
      ShopData shop = ShopData.get();
      switch (b[4]) {
        case A_CLASS -> {
          // Selecting another class sends the class choice and resets the list, since the
          // primaries, armor and class item in options() depend on the class.
          if (b[5] != cls()) {
            PlayerData.classe = CLASS_IDS[b[5]];
            equip("classe=" + CLASS_IDS[b[5]], CLASS_NAMES[b[5]] + " selecionado.");
            sel = -1;
            scrollRow = 0;
          }
        }
        case A_SUB -> {
          // Changing to a different tab resets selection and scroll, so the next draw picks the
          // equipped entry.
          if (sub != b[5]) {
            sel = -1;
            scrollRow = 0;
          }
          sub = b[5];
        }
        case A_PRESET -> { if (b[5] != 0) s.toast("Predefinições 2 e 3 chegam em breve."); }
        case A_PART -> { if (part != b[5]) { sel = -1; scrollRow = 0; } part = b[5]; }
        case A_DECOR -> clickDecor(b);
        case A_TREINO -> s.iniciarTreino();
        case A_SLOT -> {
          sub = 0; // escolher um espaço volta para a aba de armas
          if (slot != b[5]) { sel = -1; scrollRow = 0; }
          slot = b[5];
        }
        case A_ITEM -> {
          // Tapping a list entry both selects it and tries to equip it; equipIndex ignores entries
          // that are already equipped or not owned.
          sel = b[5];
          equipIndex(b[5]);
        }
        case A_EQUIP -> equipIndex(b[5]);
        case A_BUY_COINS, A_BUY_CASH -> {
          // The buy index refers to owned(), rebuilt here the same way draw built it; buy runs
          // only after the hold completes.
          List<Opt> list = owned();
          if (b[5] >= list.size()) break;
          Opt o = list.get(b[5]);
          String moeda = b[4] == A_BUY_CASH ? "cash" : "coins";
          startHold(b, () -> buy(o.id, o.nome, moeda));
        }
        case A_SKIN -> {
          // b[5] is the position in shop.skins set by detail's thumbnails. Tapping the equipped
          // skin restores the default look, and tapping any other skin equips it for the current
          // primary.
          ShopData.Skin sk = shop.skins.get(b[5]);
          ShopData.Arma prim = primary(shop);
          if (prim == null) break;
          if (sk.id.equals(PlayerData.skins.getOrDefault(prim.id, ""))) {
            PlayerData.skins.remove(prim.id); // toca na skin equipada: volta ao padrão
            equip("item=" + PlayerData.enc("padrao:" + prim.id),
                prim.nome + ": aparência padrão.");
          } else {
            PlayerData.skins.put(prim.id, sk.id);
            equip("item=" + PlayerData.enc(sk.id), sk.nome + " equipada.");
          }
        }
        // Tab 1 of the launcher screen, reached from the "IR PARA A LOJA" and "COMPRAR MAIS NA
        // LOJA" buttons.
        case A_TO_SHOP -> s.openTab(1);
        default -> s.toast("Disponível em breve.");
      }
      return true;
    }
    return false;
  }

  /** Equipa o item da lista no índice dado (toque na lista ou "EQUIPAR"). */
  private void equipIndex(int idx) {
    // Branches test sub before slot, as options does, so an entry resolves the same way in both
    // places. Each branch writes PlayerData first, then sends the choice with a confirmation
    // message.
    ShopData shop = ShopData.get();
    List<Opt> list = owned();
    if (idx < 0 || idx >= list.size()) return;
    Opt o = list.get(idx);
    if (o.equipped || !o.owned) return;
    if (sub == 3) { // personalização: sem skin = volta a aparência padrão
      ShopData.Arma prim = primary(shop);
      if (prim == null) return;
      if (o.id.isEmpty()) {
        PlayerData.skins.remove(prim.id);
        equip("item=" + PlayerData.enc("padrao:" + prim.id),
            prim.nome + ": aparência padrão.");
      } else { PlayerData.skins.put(prim.id, o.id);
        equip("item=" + PlayerData.enc(o.id), o.nome + " equipada.");
      }
    } else if (sub == 1) { // proteção: a peça fica na classe atual
      // Armor is stored per class under the class_pieceType key that equippedPiece reads, and the
      // request names the class.
      PlayerData.armasClasse.put(PlayerData.classe + "_" + PARTS[part][1], o.id);
      equip("item=" + PlayerData.enc(o.id) + "&paraClasse=" + PlayerData.classe,
          o.nome + " equipada para " + CLASS_NAMES[cls()] + ".");
    } else if (slot == 6) { // item de classe é fixo (nasce com ele)
      return;
    }
    else if (slot >= 3) { // gadgets: grava a escolha do espaço
      // Gadgets are stored under the space id only, shared across classes, and the request names
      // the space.
      PlayerData.armasClasse.put(SLOT_IDS[slot - 3], o.id);
      equip("item=" + PlayerData.enc(o.id)
          + "&espaco=" + SLOT_IDS[slot - 3], o.nome + " equipada.");
    } else {
      // Weapon slots 0, 1 and 2 map to primaria, secundaria and faca.
      if (slot == 0) PlayerData.primaria = o.id;
      else if (slot == 1) PlayerData.secundaria = o.id;
      else PlayerData.faca = o.id;
      equip("item=" + PlayerData.enc(o.id), o.nome + " equipada para TDM e FFA.");
    }
  }

  /**
   * Starts a possible scrollbar drag from the current row.
   */
  void press(int mx, int my) { arrasto.press(mx, my, scrollRow); }

  boolean drag(int my) {
    // Converts the drag into a row using 40 px rows, the thumb travel in curso, and maxRow from
    // the last draw. A negative result means no drag is active, and the event is not consumed.
    int row = arrasto.drag(my, 40, curso, maxRow);
    if (row < 0) return false;
    scrollRow = row;
    return true;
  }

  void release() { arrasto.release(); }

  boolean scroll(int mx, int my, double delta) {
    // The wheel works only over the list rectangle. Each event moves one row, down for a negative
    // delta, clamped to 0..maxRow.
    if (listBox == null || !LauncherBase.inside(listBox, mx, my) || delta == 0) return false;
    scrollRow = Math.max(0, Math.min(maxRow, scrollRow + (delta < 0 ? 1 : -1)));
    return true;
  }
}
