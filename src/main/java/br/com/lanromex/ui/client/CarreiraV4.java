/*
 * Renders and drives a career panel. The first sub-tab hands rank drawing to the screen. The
 * second shows PV progress toward a target attachment, three drawn candidates to pick from, and a
 * collection grid per attachment type. Career state lives in static fields filled by asynchronous
 * AccountApi replies, so buscarSilencioso and buscar share one snapshot and one throttle
 * timestamp. draw calls buscar every frame and relies on its throttle, while click maps the hit
 * boxes recorded during draw to actions; choosing or rerolling posts to the service and then
 * forces a refetch.
 */
package br.com.lanromex.ui.client;

import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;

/** Carreira: patentes, progresso em PV até liberar o acessório-alvo,
 *  sorteio dos próximos acessórios e coleção por categoria. */
final class CarreiraV4 extends V4Panel {
  /**
   * Sub-tab labels; sub indexes this array, with index 0 showing ranks and index 1 the attachment
   * career.
   */
  private static final String[] SUBS = {"PATENTES", "ACESSÓRIOS"};
  /**
   * Action codes stored in slot 4 of each hit box and dispatched in click; code 0 means no action,
   * because click skips boxes whose code is 0.
   */
  private static final int A_SUB = 1, A_ESCOLHER = 2, A_TROCAR = 3, A_ABA = 4;

  /**
   * Collection tabs in display order; aba indexes this array, and porTipo builds its id lists for
   * these types only.
   */
  private static final AttachmentType[] TIPOS = {
    AttachmentType.MUZZLE,
    AttachmentType.LASER,
    AttachmentType.GRIP,
    AttachmentType.SCOPE,
    AttachmentType.STOCK};
  /**
   * Tab labels looked up with get for every TIPOS entry, so each type in TIPOS needs an entry
   * here.
   */
  private static final Map<AttachmentType, String> NOMES = Map.of(
    AttachmentType.SCOPE, "MIRAS",
    AttachmentType.MUZZLE, "CANOS",
    AttachmentType.GRIP, "EMPUNHADURAS",
    AttachmentType.EXTENDED_MAG, "PENTES",
    AttachmentType.STOCK, "CORONHAS",
    AttachmentType.LASER, "LASER");
  /**
   * Slot labels read with getOrDefault, so the NONE returned by tipo for an unknown id yields an
   * empty label.
   */
  private static final Map<AttachmentType, String> SLOT = Map.of(
    AttachmentType.SCOPE, "MIRA",
    AttachmentType.MUZZLE, "CANO",
    AttachmentType.GRIP, "EMPUNHADURA",
    AttachmentType.EXTENDED_MAG, "PENTE",
    AttachmentType.STOCK, "CORONHA",
    AttachmentType.LASER, "LASER");

  /**
   * Selected sub-tab and collection tab; aba starts at 3, which is SCOPE in TIPOS.
   */
  int sub = 0, aba = 3;

  /**
   * Set only by buscar after its first parsed reply; until then draw shows a loading message and
   * no unlock toasts fire.
   */
  private static boolean carregado;
  /**
   * Shared by buscar and buscarSilencioso, so a silent fetch also delays the panel's next unforced
   * fetch, and the reverse.
   */
  private static long buscadoEm;
  /**
   * Id being unlocked; null switches draw to the saved-PV card and the three-candidate row.
   */
  private static String alvo;
  /** último acessório liberado */
  private static String ultimo;
  /**
   * custoAlvo is the PV price of alvo; bonus is a percentage shown in the header and in the
   * empty-valued GANHOS row.
   */
  private static int custoAlvo, bonus;
  /**
   * Parallel lists: custos.get(i) is the price of sorteio.get(i), and both are refilled in the
   * same loop in buscar.
   */
  private static final List<String> sorteio = new ArrayList<>();
  private static final List<Integer> custos = new ArrayList<>();
  /**
   * Replaced in full on every parsed buscar reply and compared with its previous contents to find
   * new unlocks.
   */
  private static final Set<String> LIBERADOS = new HashSet<>();
  private static long pv, total;
  /**
   * When false, the reroll label gets a box with action 0, so clicking it does nothing.
   */
  private static boolean podeTrocar;

  private static Map<AttachmentType, List<String>> porTipo;

  /**
   * Accessors for other callers; they return whatever the last reply set, and zero or null before
   * any reply.
   */
  static String alvoAtual() { return alvo; }
  static long pvAtual() { return pv; }
  static int custoAtual() { return custoAlvo; }
  static int bonusAtual() { return bonus; }

  /** Atualiza PV e alvo sem a tela aberta, no máximo a cada 30 s. */
  static void buscarSilencioso() {
    // Updates only PV, total, alvo, cost and bonus, leaving candidates, LIBERADOS, podeTrocar and
    // carregado untouched, so it never toasts. The timestamp is stored before the reply arrives,
    // so even a failed request blocks retries for 30 s.
    long t0 = System.currentTimeMillis();
    if (!AccountApi.loggedIn() || t0 - buscadoEm < 30_000) return;
    buscadoEm = t0;
    AccountApi.get("/carreira?token=" + PlayerData.enc(AccountApi.token), r -> {
      // A null reply or one without pv changes nothing; total and custo are then read without
      // presence checks.
      if (r == null || !r.has("pv")) return;
      pv = r.get("pv").getAsLong();
      total = r.get("total").getAsLong();
      // alvo becomes null both when the key is missing and when it holds JSON null.
      alvo = r.has("alvo") && !r.get("alvo").isJsonNull() ? r.get("alvo").getAsString() : null;
      custoAlvo = r.get("custo").getAsInt();
      bonus = r.has("bonus") ? r.get("bonus").getAsInt() : 0;
    });
  }

  CarreiraV4(LauncherScreen s) { super(s); }

  /**
   * Returns the cached index unless it is absent or every list in it is empty. An index built
   * while Catalogo returned no items is therefore rebuilt on each later call until at least one
   * type has ids, and is kept from then on.
   */
  private static Map<AttachmentType, List<String>> porTipo() {
    if (porTipo != null && !porTipo.values().stream().allMatch(List::isEmpty)) return porTipo;
    porTipo = new EnumMap<>(AttachmentType.class);
    for (var tp : TIPOS) {
      var ids = new ArrayList<String>();
      for (var it : Catalogo.doTipo(tp.name())) ids.add(it.id());
      porTipo.put(tp, ids);
    }
    return porTipo;
  }

  /**
   * Linear search through the per-type lists; returns the first type whose list holds id, or NONE.
   */
  private static AttachmentType tipo(String id) {
    for (var e : porTipo().entrySet()) if (e.getValue().contains(id)) return e.getKey();
    return AttachmentType.NONE;
  }

  /**
   * Full fetch with an 8 s throttle; forcar skips the throttle so postar can refresh right after a
   * change.
   */
  private void buscar(boolean forcar) {
    long t = System.currentTimeMillis();
    if (!AccountApi.loggedIn() || (!forcar && t - buscadoEm < 8_000)) return;
    buscadoEm = t;
    AccountApi.get("/carreira?token=" + PlayerData.enc(AccountApi.token), r -> {
      if (r == null || !r.has("pv")) return; // falha de rede NÃO apaga a tela nem dispara toast
      // Copied before LIBERADOS is cleared below, so the diff compares against the previous reply.
      var antes = new HashSet<>(LIBERADOS); // o que o jogador JÁ tinha
      pv = r.get("pv").getAsLong();
      total = r.get("total").getAsLong();
      alvo = r.has("alvo") && !r.get("alvo").isJsonNull() ? r.get("alvo").getAsString() : null;
      custoAlvo = r.get("custo").getAsInt();
      // podeTrocar and the sorteio and liberados arrays are read without presence checks, unlike
      // alvo and bonus.
      podeTrocar = r.get("podeTrocar").getAsBoolean();
      bonus = r.has("bonus") ? r.get("bonus").getAsInt() : 0;
      sorteio.clear();
      custos.clear();
      r.getAsJsonArray("sorteio").forEach(e -> {
        sorteio.add(e.getAsJsonObject().get("id").getAsString());
        custos.add(e.getAsJsonObject().get("custo").getAsInt());
      });
      LIBERADOS.clear();
      r.getAsJsonArray("liberados").forEach(e -> LIBERADOS.add(e.getAsString()));
      // O que foi liberado desde a última busca ganha toast.
      // Nunca toast no primeiro load.
      if (carregado) for (var l : LIBERADOS)
        if (!antes.contains(l)) {
          // When several ids are new in one reply, each gets its own toast, and ultimo ends as the
          // last one in the set's iteration order.
          ultimo = l;
          s.toast("🔓 Liberado na Carreira: " + Catalogo.nome(l)); }
      // Set only after the whole reply parsed, so a failed first fetch keeps draw on the loading
      // message.
      carregado = true;
    });
  }

  /**
   * Sends the token plus an optional extra form field; "id=x" becomes "token=...&id=x". A null
   * reply toasts the offline message and an erro key toasts the server text, and in every case
   * buscar(true) then refreshes the panel from the server.
   */
  private void postar(String path, String extra) {
    AccountApi.post(path, "token=" + PlayerData.enc(AccountApi.token)
      + (extra.isEmpty() ? "" : "&" + extra), r -> {
      if (r == null) s.toast("Serviço de contas fora do ar. Tente de novo.");
      else if (r.has("erro")) s.toast(r.get("erro").getAsString());
      buscar(true);
    });
  }

  /**
   * Rarity colour; negative rarity values clamp to index 0 of COR_RAR.
   */
  private static int cor(String id) {
    return Catalogo.COR_RAR[Math.max(0, Catalogo.raridade(id))];
  }

  @Override
  void draw(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
    // Hit boxes are rebuilt each frame, so click only sees regions drawn in the latest frame.
    boxes.clear();
    if (SUBS.length == 1) { // sem sub-bloco — não mostra a aba de 1 item
      g.fill(x, y, x + w, y + 1, 0xFFFF5A1F);
      s.drawCareerRanks(g, mx, my, x, y, w, h);
      return;
    }
    panel(g, x, y, w, h, SUBS, sub, A_SUB, 10, 14, false, mx, my);

    if (sub == 0) { // PATENTES
      s.drawCareerRanks(g, mx, my, x, y + 20, w, h - 20);
      return;
    }

    // Called every frame; the throttle limits it to one request per 8 s while this sub-tab is
    // open.
    buscar(false);
    if (!carregado) {
      s.bt(g, AccountApi.loggedIn() ? "Carregando a sua Carreira..."
        : "Entre na sua conta para ver a Carreira.", x + 12, y + 30, 7, 0xFF93A1B0);
      return;
    }

    // PV guardado (fixo no topo)
    String strPv = ShopData.num(pv) + " PV";
    s.tt(g, strPv, x + w - 10 - s.ttw(strPv, 8, true), y + 4, 8, 0xFFFFC629, true);
    String strTot = "Total ganho: " + ShopData.num(total) + " PV"
      + (bonus > 0 ? " • bônus de VP +" + bonus + "%" : "");
    // Right-aligned to end 16 px left of the PV string, which is measured at size 8.
    s.bt(g, strTot, x + w - 16 - s.ttw(strPv, 8, true) - s.btw(strTot, 5), y + 6, 5, 0xFF5F6D7C);

    // ── CARD EM DESTAQUE: PV GUARDADO ou LIBERANDO AGORA
    int cardY = y + 22, cardH = 66, cardX = x + 6, cardW = w - 12;
    boolean semAlvo = (alvo == null);
    g.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0x8C06090D);
    LauncherBase.outline(g, cardX, cardY, cardW, cardH, 0xFF1B2633, 1);
    int splitX = cardX + 64;
    g.fill(splitX, cardY + 1, splitX + 1, cardY + cardH - 1, 0xFF1B2633);
    int txtX = splitX + 10;
    // Text width left after the 64 px icon panel, the 150 px earnings column and 20 px padding; a
    // 400 px card leaves 166.
    int txtW = cardW - 64 - 150 - 20; // espaço entre o painel de ícone e a coluna "como ganhar PV"

    if (semAlvo) {
      s.tt(g, "PV", cardX + 64 / 2f - s.ttw("PV", 16, true) / 2f, cardY + cardH / 2f - 7, 16, 0xFFFFC629, true);
      s.tt(g, "PV GUARDADO", txtX, cardY + 7, 6, 0xFFFF7A45, true);
      s.tt(g, ShopData.num(pv) + " PV", txtX, cardY + 16, 12, 0xFFFFFFFF, true);
      s.bt(g, s.fitT("Escolha um dos 3 sorteados abaixo. O PV que você já tem vai direto para a barra dele.", 5.5f, false, txtW), txtX, cardY + 32, 5.5f, 0xFF93A1B0);
      s.bt(g, "Jogue os Minigames para juntar PV.", txtX, cardY + cardH - 12, 5, 0xFF5F6D7C);
    } else {
      int c = cor(alvo), custoTot = custoAlvo;
      var nomeRar = Catalogo.NOME_RAR[Math.max(0, Catalogo.raridade(alvo))];
      g.fillGradient(cardX + 1, cardY + 1, splitX, cardY + cardH - 1, (c & 0xFFFFFF) | 0x33000000, 0x00000000);
      Catalogo.icone(g, alvo, cardX + 8, cardY + 9, 48, 1f);
      s.tt(g, "LIBERANDO AGORA", txtX, cardY + 7, 6, 0xFFFF7A45, true);
      float rx = txtX + s.ttw("LIBERANDO AGORA", 6, true) + 6;
      tag(g, (int) rx, cardY + 6, nomeRar, c);
      s.bt(g, SLOT.getOrDefault(tipo(alvo), ""), rx + s.ttw(nomeRar, 5, true) + 14, cardY + 7.5f, 5, 0xFF93A1B0);
      s.tt(g, s.fitT(Catalogo.nome(alvo), 11, true, txtW), txtX, cardY + 16, 11, 0xFFFFFFFF, true);
      atributos(g, alvo, txtX, cardY + 30, txtW, cardY + 37);
      // progresso real: PV / custo do acessório
      long pvEf = Math.min(pv, custoTot);
      float pct = Math.min(1f, (float) pv / Math.max(1, custoTot));
      String strBarra = ShopData.num(pvEf) + " / " + ShopData.num(custoTot) + " PV";
      int barraW = txtW - s.ttw(strBarra, 7, true) - 8, barraY = cardY + cardH - 22;
      g.fill(txtX, barraY, txtX + barraW, barraY + 6, 0xFF1B2633);
      g.fill(txtX, barraY, txtX + (int) (barraW * pct), barraY + 6, 0xFFFF5A1F);
      s.tt(g, strBarra, txtX + barraW + 8, barraY - 1, 7, 0xFFFFC629, true);
      // The match estimate is remaining PV divided by 150 using integer division, with a floor of
      // 1: 1000 remaining gives 6, and 0 remaining still shows 1.
      s.bt(g, "Faltam " + ShopData.num(Math.max(0, custoTot - pvEf)) + " PV (cerca de " + Math.max(1, (custoTot - pvEf) / 150) + " partidas).",
        txtX, barraY + 10, 5, 0xFF5F6D7C);
    }

    // ── COLUNA: como ganhar PV (nos Minigames)
    int gX = cardX + cardW - 150;
    g.fill(gX - 1, cardY + 1, gX, cardY + cardH - 1, 0xFF1B2633);
    s.tt(g, "COMO GANHAR PV", gX + 8, cardY + 7, 6, 0xFFFF7A45, true);
    // Width of one of two columns inside the 150 px block: (150 - 16) / 2 - 4 = 63.
    int colGW = (150 - 16) / 2 - 4;
    for (int i = 0; i < GANHOS.length; i++) {
      // i % 2 picks the column and i / 2 the row, so the six GANHOS entries form three rows 10 px
      // apart.
      int gx = gX + 8 + (i % 2) * (colGW + 8), gy = cardY + 18 + (i / 2) * 10;
      // An empty value in GANHOS means the live bonus percentage is shown instead.
      String val = GANHOS[i][1].isEmpty() ? "+" + bonus + "%" : GANHOS[i][1];
      s.bt(g, GANHOS[i][0], gx, gy, 5, 0xFFC9D2DB);
      s.tt(g, val, gx + colGW - s.ttw(val, 6, true), gy - 0.5f, 6, 0xFFFFC629, true);
    }
    s.bt(g, "Só nos Minigames. O bônus vem do seu rank.", gX + 8, cardY + cardH - 11, 5, 0xFF5F6D7C);

    // ── 3 SORTEADOS (escolher / trocar)
    int hudY = cardY + cardH + 8;
    if (semAlvo) {
      s.tt(g, "ESCOLHA O PRÓXIMO • 3 SORTEADOS", cardX, hudY, 6.5f, 0xFFFF7A45, true);
      String troca = podeTrocar ? "↻ TROCAR SORTEIO (1 POR DIA)" : "TROCA DE HOJE JÁ USADA";
      int trW = s.ttw(troca, 6, true);
      // With the daily reroll used, the box still exists for hover colour but carries action 0,
      // which click ignores.
      int[] tb = box(cardX + cardW - trW - 2, hudY - 2, trW + 4, 10,
        podeTrocar ? A_TROCAR : 0, 0); // sem ação quando a troca do dia já foi usada
      s.tt(g, troca, tb[0] + 2, hudY, 6,
        !podeTrocar ? 0xFF5F6D7C : LauncherBase.inside(tb, mx, my) ? 0xFFFF7A45 : 0xFF93A1B0, true);
      hudY += 10;
      // Three cards sharing the width with two 8 px gaps.
      int cW = (cardW - 16) / 3, cH = 48;
      if (sorteio.isEmpty())
        s.bt(g, "Você já liberou todos os acessórios. Parabéns!", cardX, hudY + 16, 6.5f, 0xFF93A1B0);
      for (int i = 0; i < sorteio.size(); i++) {
        String id = sorteio.get(i);
        int cx = cardX + i * (cW + 8);
        int c = cor(id);
        cardBg(g, cx, hudY, cW, cH, false, mx >= cx && mx < cx + cW && my >= hudY && my < hudY + cH);
        g.fill(cx, hudY, cx + 2, hudY + cH, c);
        g.fillGradient(cx + 2, hudY + 1, cx + 44, hudY + cH - 1, (c & 0xFFFFFF) | 0x2A000000, 0);
        Catalogo.icone(g, id, cx + 6, hudY + 7, 34, 1f);
        int tx2 = cx + 46, tw2 = cW - 46 - 54;
        var rn = Catalogo.NOME_RAR[Math.max(0, Catalogo.raridade(id))];
        s.tt(g, rn, tx2, hudY + 5, 5, c, true);
        s.bt(g, SLOT.getOrDefault(tipo(id), ""), tx2 + s.ttw(rn, 5, true) + 5, hudY + 5.5f, 5, 0xFF93A1B0);
        s.tt(g, s.fitT(Catalogo.nome(id), 7.5f, true, tw2 + 54 - 40), tx2, hudY + 13, 7.5f, 0xFFFFFFFF, true);
        // stats
        atributos(g, id, tx2, hudY + 24, tw2, hudY + cH - 4);
        // preço + botão escolher
        String strCusto = ShopData.num(custos.get(i)) + " PV";
        s.tt(g, strCusto, cx + cW - 6 - s.ttw(strCusto, 7, true), hudY + 5, 7, 0xFFFFC629, true);
        // The candidate index i goes into box slot 5, and click reads it back to pick from
        // sorteio.
        solidBtn(g, "ESCOLHER", cx + cW - 54, hudY + cH - 20, 48, 14,
          0xFFFF5A1F, 0xFFFFFFFF, A_ESCOLHER, i, mx, my);
      }
      hudY += cH + 8;
    }

    // ── COLEÇÃO
    int gridX = cardX, gridW = cardW;
    // The grid fills the remaining height, so its top moves up when the candidate row is not
    // drawn.
    int gridY = hudY, gridH = y + h - 4 - gridY;
    // coleção: liberados / total de todos os tipos
    var tipoSel = TIPOS[aba];
    // The header count covers all types in TIPOS, independent of the selected tab.
    int obtidos = 0, totalColecao = 0;
    for (var tp : TIPOS) {
      totalColecao += porTipo().get(tp).size();
      for (var id : porTipo().get(tp)) if (LIBERADOS.contains(id)) obtidos++;
    }
    g.fill(gridX, gridY, gridX + gridW, gridY + gridH, 0x8C06090D);
    LauncherBase.outline(g, gridX, gridY, gridW, gridH, 0xFF1B2633, 1);
    String cab = "SUA COLEÇÃO • " + obtidos + " / " + totalColecao;
    s.tt(g, cab, gridX + 8, gridY + 6, 6.5f, 0xFFFF7A45, true);
    float ax = gridX + 16 + s.ttw(cab, 6.5f, true);
    for (int t = 0; t < TIPOS.length; t++) {
      var tp = TIPOS[t];
      var lst = porTipo().get(tp);
      int tdos = 0;
      for (var id : lst) if (LIBERADOS.contains(id)) tdos++;
      boolean on = t == aba;
      String nome = NOMES.get(tp), cont = tdos + "/" + lst.size();
      int abW = s.ttw(nome, 6, true) + s.btw(cont, 5) + 14;
      // The tab index t goes into slot 5, and click stores it in aba.
      int[] ab = box((int) ax, gridY, abW, 18, A_ABA, t);
      boolean hv = LauncherBase.inside(ab, mx, my);
      if (on || hv) g.fill(ab[0], gridY + 1, ab[0] + abW, gridY + 18, on ? 0xFF16202C : 0xFF111A24);
      if (on) g.fill(ab[0], gridY + 16, ab[0] + abW, gridY + 18, 0xFFFF5A1F);
      s.tt(g, nome, ab[0] + 5, gridY + 6, 6, on ? 0xFFFFFFFF : 0xFF93A1B0, true);
      s.bt(g, cont, ab[0] + 9 + s.ttw(nome, 6, true), gridY + 6.5f, 5, 0xFF5F6D7C);
      ax += abW + 2;
    }
    g.fill(gridX + 1, gridY + 18, gridX + gridW - 1, gridY + 19, 0xFF1B2633);

    var colecao = new ArrayList<>(porTipo().get(tipoSel));
    // Sort key 0 for unlocked, 1 for the target, 2 for locked, then ascending rarity within each
    // group.
    colecao.sort(Comparator.comparingInt((String id) -> LIBERADOS.contains(id) ? 0
      : id.equals(alvo) ? 1 : 2) // liberados, depois o alvo, depois bloqueados
      .thenComparingInt(id -> Catalogo.raridade(id))); // dentro do grupo, por raridade
    int top = gridY + 24;
    int areaH = gridY + gridH - 6 - top, areaW = gridW - 16;
    int tile = 52, gap = 4;
    // diminui o tile até CABER inteiro (sem rolagem)
    while (tile > 26) {
      int pc = Math.max(1, (areaW + gap) / (tile + gap));
      int ph = Math.max(1, (areaH + gap) / (tile * 4 / 5 + gap));
      if (pc * ph >= colecao.size()) break;
      tile -= 2;
    }
    int tileH = tile * 4 / 5;
    int cols = Math.max(1, (areaW + gap) / (tile + gap));
    String emHover = null;
    int hvx = 0, hvy = 0;
    for (int i = 0; i < colecao.size(); i++) {
      int tx = gridX + 8 + (i % cols) * (tile + gap);
      int ty = top + (i / cols) * (tileH + gap);
      // Stops at the first tile that would cross the grid bottom, so when tile 26 still does not
      // fit, the remaining items are not drawn.
      if (ty + tileH > gridY + gridH - 2) break;
      String id = colecao.get(i);
      boolean got = LIBERADOS.contains(id), atual = id.equals(alvo);
      boolean hov = mx >= tx && mx < tx + tile && my >= ty && my < ty + tileH;
      g.fill(tx, ty, tx + tile, ty + tileH, hov ? 0xFF111A24 : 0xFF080D14);
      LauncherBase.outline(g, tx, ty, tile, tileH, atual ? 0xFFFF5A1F : got ? 0xFF2A3644 : 0xFF141C26, 1);
      g.fill(tx + 1, ty + 1, tx + 4, ty + 4, cor(id)); // marca da raridade
      // Tiles of 40 px or more keep 14 px below the icon for the name; smaller ones only 6 px.
      int isz = tile >= 40 ? tileH - 14 : tileH - 6;
      // Icon opacity: full when unlocked, 0.8 for the target, 0.28 when locked.
      Catalogo.icone(g, id, tx + (tile - isz) / 2, ty + 3, isz, got ? 1f : atual ? 0.8f : 0.28f);
      if (tile >= 40)
        s.bt(g, s.fitT(Catalogo.nome(id), 4.5f, false, tile - 4), tx + 2,
          ty + tileH - 8, 4.5f, got ? 0xFFE8EDF2 : 0xFF5F6D7C);
      if (!got && !atual)
        LauncherBase.ico(g, "cadeado", tx + tile - 9, ty + 2, 7, 0xFF5D6B7A);
      if (atual) { // progresso do alvo
        // Same capped PV/cost ratio as the card bar, applied to the tile's inner width.
        int fx = (int) ((tile - 2) * Math.min(1f, (float) pv / Math.max(1, custoAlvo)));
        g.fill(tx + 1, ty + tileH - 2, tx + 1 + fx, ty + tileH - 1, 0xFFFF5A1F);
      }
      // Only the hovered id and position are stored here; the tooltip is drawn after the loop so
      // later tiles cannot cover it.
      if (hov) { emHover = id; hvx = tx; hvy = ty; } // dica DEPOIS de desenhar tudo
    }
    // dica do item sob o mouse (nome, raridade, estado, atributos)
    if (emHover != null) {
      int tw3 = 124, th3 = 30;
      var info = Catalogo.get(emHover);
      // Height grows 7 px per attribute and per zoom line, matching the 7 px step in atributos.
      if (info != null) th3 += 7 * (info.atributos().size()
        + (info.zoom() > 0 ? 1 : 0));
      // Clamped to stay inside the panel's right edge, and flipped above the tile when it would
      // pass the bottom.
      int tx3 = Math.min(hvx, x + w - tw3 - 4), ty3 = hvy + tileH + 3;
      if (ty3 + th3 > y + h) ty3 = hvy - th3 - 3;
      g.fill(tx3, ty3, tx3 + tw3, ty3 + th3, 0xF00B121B);
      LauncherBase.outline(g, tx3, ty3, tw3, th3, cor(emHover), 1);
      s.tt(g, s.fitT(Catalogo.nome(emHover), 7, true, tw3 - 10), tx3 + 5, ty3 + 5, 7, 0xFFFFFFFF, true);
      String qual = LIBERADOS.contains(emHover) ? "Liberado"
        : emHover.equals(alvo) ? "Liberando agora" : "Bloqueado: sai no sorteio";
      s.bt(g, Catalogo.NOME_RAR[Math.max(0, Catalogo.raridade(emHover))] + " • " + qual,
        tx3 + 5, ty3 + 15, 5, 0xFF93A1B0);
      atributos(g, emHover, tx3 + 5, ty3 + 24, tw3 - 10, ty3 + th3);
    }
    tickHold(g);
  }

  /** Atributos do item via catálogo (e o zoom, se houver), até limitY. */
  private void atributos(GuiGraphics g, String id, int x, int y, int w, int limitY) {
    // Nothing is drawn for ids that Catalogo.get does not return.
    var info = Catalogo.get(id);
    if (info == null) return;
    var linhas = new ArrayList<String[]>(); // [texto, tipo] tipo "1" = positivo
    if (info.zoom() > 0) linhas.add(new String[]{
      "Zoom: x" + String.valueOf(info.zoom()).replace(".0", "").replace('.', ','), "1"});
    linhas.addAll(info.atributos());
    for (var a : linhas) {
      // Stops before any line whose 7 px height would pass limitY.
      if (y + 7 > limitY) break;
      int cor = a[1].equals("1") ? 0xFF5FD3F0 : 0xFFFF7B72;
      int colon = a[0].indexOf(": ");
      // colon > 0 requires a non-empty label; labelled lines are not fitted to w, only unlabelled
      // ones are.
      if (colon > 0) { // "Dano: +20%" → rótulo cinza + valor colorido
        String rot = a[0].substring(0, colon + 2);
        s.bt(g, rot, x, y, 5, 0xFFC9D2DB);
        s.bt(g, a[0].substring(colon + 2), x + s.btw(rot, 5), y, 5, cor);
      } else s.bt(g, s.fitT(a[0], 5, false, w), x, y, 5, cor);
      y += 7;
    }
  }

  @Override
  boolean click(int mx, int my) {
    // Walks boxes from last to first so the box drawn last wins where boxes overlap; the first
    // match consumes the click.
    for (int i = boxes.size() - 1; i >= 0; i--) {
      int[] b = boxes.get(i);
      if (LauncherBase.inside(b, mx, my) && b[4] != 0) {
        switch (b[4]) {
          case A_SUB -> { LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f); sub = b[5]; }
          case A_TROCAR -> { LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f); postar("/carreira/trocar", ""); }
          case A_ABA -> {
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f); aba = b[5]; }
          case A_ESCOLHER -> {
            // Guards against an index left over from the last frame after a refetch shrank
            // sorteio.
            if (b[5] >= sorteio.size()) return true;
            String id = sorteio.get(b[5]);
            // The toast and the post run only from the callback given to startHold, not directly
            // on click.
            startHold(b, () -> { // segurar para confirmar
              s.toast("✔ Liberando agora: " + Catalogo.nome(id));
              postar("/carreira/escolher", "id=" + PlayerData.enc(id)); });
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Earnings column rows as label and value text; the empty value is filled with the live bonus in
   * draw.
   */
  private static final String[][] GANHOS = {
    {"Abate", "+10"}, {"Tiro na cabeça", "+5"}, {"Vitória da equipe", "+100"},
    {"Partida perdida", "+30"}, {"MVP da partida", "+50"}, {"Bônus de VP", ""}};
}
