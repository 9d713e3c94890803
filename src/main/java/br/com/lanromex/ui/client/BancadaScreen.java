/*
 * Draws a workbench screen with three panel families chosen by the menu layout: forge, player
 * market and bounty hunts. All drawing happens in a 900×640 virtual area that `render` scales into
 * a column, with an optional NPC on the left. The panel content comes from the server's JSON in
 * `MenuData.painel`, and `update` swaps in each new snapshot. Every frame the panels rebuild a
 * list of clickable rectangles. `mouseClicked` maps the mouse back into virtual units, finds the
 * rectangle and sends a `MenuAction` packet. The big confirm button only fires after being held
 * for `HOLD_MS`, which is checked by `tickHold` at the end of each render.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.inv.InvCats;
import br.com.lanromex.ui.inv.Materiais;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.LongToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Bancada: FORJA / MERCADO / CAÇADAS — painéis numa área virtual escalada. */
public class BancadaScreen extends Screen {

  /**
   * Opaque ARGB palette shared by all three panels; the alpha byte is FF in each constant.
   */
  private static final int BAR = 0xFF11161C, LINE = 0xFF222A35, CARD = 0xFF151B22, CARD2 = 0xFF1B232D;
  private static final int TXT = 0xFFE6EAF0, MUT = 0xFF93A0B0, SUB = 0xFFC7D0DB;
  private static final int OURO = 0xFFFFB020, VERDE = 0xFF3FB27F, VERM = 0xFFE5484D, AZUL = 0xFF4DA3FF;
  /**
   * Texture drawn by `caveira`, which samples the whole 64×64 image and stretches it to any square
   * size.
   */
  private static final ResourceLocation CAVEIRA =
      ResourceLocation.parse("rizomaui:textures/font/tab_caveira.png");
  /**
   * Rarity labels and colours are parallel arrays indexed 0..4; `grade` clamps the index to that
   * range and `forja` caps it at 4 before lookup.
   */
  private static final String[] RAR = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};
  private static final int[] RAR_COR = {0xFFC9D0D6, 0xFF55D06A, 0xFF4DA3FF, 0xFFB98CFF, 0xFFFFB020};

  /**
   * Current menu snapshot from the server, replaced wholesale by `update`.
   */
  private MenuData data;
  /**
   * Panel JSON of the current snapshot; it falls back to an empty object so `num`, `str`, `bool`
   * and `arr` return their defaults instead of reading a null.
   */
  private JsonObject pn = new JsonObject();

  /**
   * Virtual-to-screen mapping, where screen = offset + virtual × scale; it is recomputed in
   * `render` and reused by the mouse handlers.
   */
  private float scale = 1, ox, oy;
  /**
   * Mouse position in virtual units for the current frame, read by `dentro` for hover checks.
   */
  private int vmx, vmy;
  /**
   * Screen-space column that holds the scaled panel; `npc` uses `colX` to size the area left of
   * it.
   */
  private int colX, colW;
  /**
   * Each entry is {x, y, w, h, action, value} in virtual units, cleared and refilled on every
   * render; `hitTxt` is a parallel list holding optional text at the same index.
   */
  private final List<int[]> hits = new ArrayList<>();
  private final List<String> hitTxt = new ArrayList<>();

  /** Trava do botão grande: segura 1,5s e libera. */
  private int[] holdBox;
  /**
   * Set on a left click over the hold button and cleared by release, `tickHold` or `update`.
   */
  private boolean holding;
  /**
   * Time in `Util.getMillis()` when the current hold started.
   */
  private long holdStart;

  /**
   * Both boxes are built in `init` and repositioned every frame by `campo`; while `calado` is true
   * their responders send nothing.
   */
  private EditBox busca, preco;
  private boolean calado;
  /** Aviso do servidor, mostrado por alguns segundos. */
  private String nota = "";
  /**
   * `notaOk` picks green or red styling; `notaAte` is the millisecond deadline after which the
   * note is hidden.
   */
  private boolean notaOk;
  private long notaAte;
  /**
   * Stack under the mouse in the item grid; its tooltip is drawn after the widgets.
   */
  private ItemStack dica = ItemStack.EMPTY;
  /** Grade dos próprios itens: área, rolagem e total — pro scroll do mouse. */
  private int[] gradeBox;
  /**
   * `rolagem` is the first visible grid row; the row totals are written by `grade` and read by
   * `mouseScrolled` to clamp scrolling.
   */
  private int rolagem, linhasGrade, linhasVisiveis;

  // Área virtual
  private static final int VW = 900, VH = 640, TOP = 100;
  /**
   * Hold length in ms; it is the threshold in `tickHold` and `mouseReleased` and the divisor of
   * the progress shown by `botaoHold`.
   */
  private static final long HOLD_MS = 1500;

  /**
   * `init` has not run yet, so `preco` is still null and `update` skips the field sync here.
   */
  public BancadaScreen(MenuData data) {
    super(Component.literal(data.name));
    update(data);
  }

  /**
   * Compares against the full layout string, e.g. id "forja" matches layout "bancada_forja".
   */
  private boolean ativo(String id) { return data.layout.equals("bancada_" + id); }
  /**
   * Null-safe for a screen not yet fed; two snapshots are the same menu when their keys match.
   */
  boolean sameMenu(MenuData novo) { return data != null && data.key.equals(novo.key); }

  void update(MenuData novo) {
    // The tab change is detected before `data` is replaced, because afterwards both sides would be
    // the new snapshot.
    boolean falouAba = data != null && data.tab != novo.tab;
    data = novo;
    pn = novo.painel == null ? new JsonObject() : novo.painel;
    // A pending hold is dropped on every refresh, so the player must press again after any server
    // update.
    holding = false;
    if (falouAba) rolagem = 0;
    // Reflete no campo o valor do servidor, só se mudou e o campo não está em uso.
    if (preco != null && pn.has("valor") && !preco.isFocused()) {
      long v = pn.get("valor").getAsLong();
      // Zero or negative values show as an empty field.
      String txt = v > 0 ? String.valueOf(v) : "";
      // Dots are stripped before comparing, e.g. field "1.500" and server value 1500 are treated
      // as equal and the text is left alone.
      if (!txt.equals(preco.getValue().replace(".", ""))) {
        // The `calado` guard stops the responder from echoing this programmatic change back to the
        // server.
        calado = true; preco.setValue(txt); calado = false;
      }
    }
    // Aviso do servidor: toca o som e mostra a nota por 5 s.
    if (pn.has("nota") && !pn.get("nota").getAsString().isEmpty()) {
      // Each update carrying a non-empty note plays the sound again and restarts the 5 s timer.
      LauncherBase.play(pn.get("notaOk").getAsBoolean()
          ? SoundEvents.NOTE_BLOCK_CHIME.value()
          : SoundEvents.NOTE_BLOCK_BASS.value(), 1f, .6f);
      nota = pn.get("nota").getAsString();
      notaOk = pn.get("notaOk").getAsBoolean();
      notaAte = Util.getMillis() + 5000;
    }
  }

  @Override
  protected void init() {
    // Position and width are placeholders; `campo` sets the real ones during render.
    busca = new EditBox(font, 0, 0, 100, 12, Component.literal("Buscar"));
    busca.setMaxLength(32);
    busca.setBordered(false);
    busca.setTextColor(0xFFFFFF);
    if (pn.has("busca")) busca.setValue(pn.get("busca").getAsString());
    // Each keystroke sends two packets: the raw text with a "texto:" prefix, then the menu key
    // with action 400 on the hunt layout or 403 otherwise.
    busca.setResponder(s -> {
      if (calado) return;
      // Envia o texto da busca e pede o recálculo do painel.
      PacketDistributor.sendToServer(
          new UiNetwork.MenuAction("texto:" + s, 0, 0));
      PacketDistributor.sendToServer(new UiNetwork.MenuAction(
          data.key, 0, ativo("cacador") ? 400 : 403));
    });
    addRenderableWidget(busca);

    preco = new EditBox(font, 0, 0, 100, 12, Component.literal("Preço"));
    preco.setMaxLength(9);
    preco.setBordered(false);
    preco.setTextColor(0xFFFFFF);
    // Only digits and dots are accepted, and `setMaxLength(9)` bounds the length.
    preco.setFilter(s -> s.matches("[0-9.]*"));
    // Texto do campo no estilo do menu.
    preco.setFormatter((s, cur) -> LauncherBase.textoMenu(s).getVisualOrderText());
    // Seeds the field with the server's value when the box is created.
    if (pn.has("valor")) preco.setValue(String.valueOf(pn.get("valor").getAsLong()));
    preco.setResponder(s -> {
      if (calado) return;
      try {
        // Dots are removed before parsing, e.g. "1.500" sends 1500. An empty field or a number too
        // big for an int throws, and nothing is sent.
        int valor = Integer.parseInt(s.replace(".", ""));
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, valor,
            ativo("cacador") ? 401 : 402));
      } catch (NumberFormatException ignored) {}
    });
    addRenderableWidget(preco);
  }

  /**
   * Returning false keeps the game running behind the screen.
   */
  @Override public boolean isPauseScreen() { return false;
   }
  @Override
  public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    // Blurs the world first, then darkens it with a top-to-bottom translucent gradient.
    renderBlurredBackground(pt);
    g.fillGradient(0, 0, width, height, 0xD00A0E13, 0xF0060A0F);
  }

  /**
   * Virtual to screen with rounding, e.g. ox 100, scale 0.5 and x 200 give 200.
   */
  private int sx(float x) { return Math.round(ox + x * scale); }
  private int sy(float y) { return Math.round(oy + y * scale); }

  /** Campo de texto ancorado na área virtual (desligado quando invisível). */
  private void campo(EditBox box, int x, int y, int w, boolean vis) {
    // A hidden box is also made inactive so it takes no input. EditBoxes live in screen pixels,
    // outside the pose scaling, which is why they are placed through `sx`/`sy`.
    box.visible = vis; box.active = vis;
    if (!vis) return;
    box.setX(sx(x + 8));
    // Centres the 8-pixel-high text inside a 24-unit row, e.g. at scale 1 the offset is (24 − 8) /
    // 2 = 8.
    box.setY(sy(y) + Math.round((24 * scale - 8) / 2f));
    // Width is the field width minus 16 units of padding, never below 20 pixels.
    box.setWidth(Math.max(20, Math.round((w - 16) * scale)));
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
    renderBackground(g, mouseX, mouseY, pt);
    // Tela estreita: sem NPC, o painel ocupa a largura toda. Larga → NPC à esquerda.
    boolean npcTopo = width < 620;
    // On wide screens the column takes 70% of the width, clamped to [300, width − 160]. For
    // example, width 1000 gives 700, which lies inside [300, 840].
    colW = npcTopo ? width - 16 : Mth.clamp((int) (width * 0.7), 300, Math.max(300, width - 160));
    // The column is right-aligned with a 12 px margin when the NPC is shown.
    colX = npcTopo ? 8 : width - colW - 12;
    if (!npcTopo) {
      // One-pixel translucent divider between the NPC area and the panel.
      g.fill(colX - 8, 0, colX - 7, height, 0x10FFFFFF);
      npc(g, mouseX, mouseY);
      // Nome sob o NPC, à esquerda da coluna
      AbrigoScreen.nomeNpc(g, font, data, colX - 12, height, Math.min(colX - 30, 220));
    }

    // The bottom 30 pixels are kept for the hint footer drawn after the pose is popped.
    int corpoFundo = height - 30;
    // Fits 900 units of width and 618 of height, whichever is tighter. For example, colW 700 and
    // height 480 give min(0.778, 446/618 ≈ 0.722) = 0.722.
    scale = Math.min(colW / (float) VW, (corpoFundo - 4) / 618f);
    // Centres the scaled panel horizontally and anchors its bottom at `corpoFundo`.
    ox = colX + (colW - VW * scale) / 2f;
    oy = corpoFundo - 618 * scale;
    // Inverse mapping of `sx`/`sy`, rounded; used for hover tests during this frame.
    vmx = Math.round((mouseX - ox) / scale);
    vmy = Math.round((mouseY - oy) / scale);
    // Hit areas and per-frame state are rebuilt while drawing, so clicks always match what was
    // last drawn.
    hits.clear();
    hitTxt.clear();
    dica = ItemStack.EMPTY;
    gradeBox = null;

    // From here to `popPose` every coordinate is in virtual units.
    g.pose().pushPose();
    g.pose().translate(ox, oy, 0);
    g.pose().scale(scale, scale, 1);

    topo(g);
    // Any layout other than forge or market falls through to the hunt panel.
    if (ativo("forja")) forja(g);
    else if (ativo("mercado")) mercado(g);
    else cacador(g);

    // Aviso do servidor, embaixo no centro.
    if (!nota.isEmpty() && Util.getMillis() < notaAte) {
      // Wraps the note to 520 units at size 13.
      java.util.List<String> linhas = LauncherBase.wrapS(nota, 13, 520);
      int nw = 0;
      for (String ln : linhas) nw = Math.max(nw, btw(ln, 13f));
      // The box is the widest line plus 30 wide, 17 per line plus 16 high, centred horizontally
      // with its bottom at 600. For example, two lines give a height of 50 and a top of 550.
      nw += 30;
      int nh = linhas.size() * 17 + 16;
      int nx = (VW - nw) / 2, ny = 600 - nh;
      g.fill(nx, ny, nx + nw, ny + nh, notaOk ? 0xF0102A1E : 0xF02A1517);
      LauncherBase.border(g, nx, ny, nw, nh, notaOk ? VERDE : VERM);
      int nty = ny + 9;
      for (String ln : linhas) {
        bt(g, ln, nx + 15, nty, 13f, notaOk ? 0xFF9FE0C0 : 0xFFF2A3A6);
        nty += 17;
      }
    }

    g.pose().popPose();

    // Dicas no rodapé (fora da escala, largura real)
    UiPadrao.rodapeTela(g, data.hints, width, height);

    // Widgets are drawn after the pose is popped, so the edit boxes sit in screen pixels on top of
    // the scaled panel, and the item tooltip is drawn above them.
    for (Renderable r : renderables) r.render(g, mouseX, mouseY, pt);
    if (!dica.isEmpty()) g.renderTooltip(font, dica, mouseX, mouseY);
    // The hold only completes while the screen keeps rendering, since this per-frame check is what
    // sends the action.
    tickHold();
  }

  // ── Topo com tabs clicáveis ──────────────────────────────────────────────

  private void topo(GuiGraphics g) {
    // The accent is forced opaque by OR-ing in an FF alpha byte.
    int cor = 0xFF000000 | data.accent;
    bt(g, "ABRIGO • " + secao(), 0, 2, 12f, cor);
    tt(g, titulo(), 0, 18, 30, TXT, true);
    LauncherBase.saldos(g, data.stats, VW, 8, 17f);

    int tx = 0, ty = 58;
    // Tabs are laid out left to right by text width plus 28. Each registers action 100 with its
    // index.
    for (int i = 0; i < data.tabs.size(); i++) {
      String nome = data.tabs.get(i);
      int tw = btw(nome, 12f) + 28;
      boolean sel = i == data.tab;
      boolean hov = dentro(tx, ty, tw, 28);
      g.fill(tx, ty, tx + tw, ty + 28, sel ? cor : (hov ? CARD2 : CARD));
      bt(g, nome, tx + 14, ty + 8, 12f, sel ? 0xFF14100A : SUB);
      hit(tx, ty, tw, 28, 100, i);
      tx += tw + 4;
    }
    // Masking the top byte turns the opaque accent into a translucent underline.
    g.fill(0, ty + 30, VW, ty + 31, cor & 0x66FFFFFF);
  }

  /**
   * The hunt label is the fallback for any other layout.
   */
  private String secao() {
    if (ativo("forja")) return "FORJA";
    if (ativo("mercado")) return "MERCADO";
    return "CAÇADAS";
  }

  /**
   * Any tab index past the listed ones gets the last title of its section.
   */
  private String titulo() {
    if (ativo("forja")) return data.tab == 0 ? "DESMONTAR" : data.tab == 1 ? "MELHORAR ITEM"
        : data.tab == 2 ? "REPARAR ITEM" : "TORNAR EXÓTICO";
    if (ativo("mercado")) return data.tab == 0 ? "MERCADO DE JOGADORES"
        : data.tab == 1 ? "MINHAS ORDENS" : "HISTÓRICO";
    return data.tab == 0 ? "CRIAR CAÇADA" : data.tab == 1 ? "MURAL DE PROCURADOS"
        : "MINHAS CAÇADAS";
  }

  // ── FORJA ────────────────────────────────────────────────────────────────

  private void forja(GuiGraphics g) {
    // The forge panel uses neither text field, so both are hidden and disabled.
    campo(busca, 0, 0, 0, false);
    campo(preco, 0, 0, 0, false);
    // Left column width in virtual units; the item grid takes the rest of the 900.
    int colunaEsq = 520;

    // Card do item escolhido
    int y0 = TOP;
    ItemStack item = item(pn.get("item"));
    int nivel = num("nivel");
    // Rarity is capped at 4 so it can index `RAR` and `RAR_COR`.
    int rar = Math.min(4, num("raridade"));
    // The server's "ok" flag enables the hold button and decides between the warning and info
    // texts below.
    boolean podeAgir = bool("ok");
    g.fill(0, y0, colunaEsq, y0 + 116, CARD);
    // Border colour follows the item's rarity, or a neutral line when no item is chosen.
    LauncherBase.border(g, 0, y0, colunaEsq, 116, item.isEmpty() ? LINE : RAR_COR[rar]);

    if (item.isEmpty()) {
      centro(g, "Escolha um item em SEUS ITENS →", colunaEsq / 2, y0 + 42, 15f, SUB, false);
      centro(g, "Só aparecem armas e armaduras.", colunaEsq / 2, y0 + 64, 12f, MUT, false);
    } else {
      g.fill(14, y0 + 14, 102, y0 + 102, 0xFF0F1318);
      itemGrande(g, item, 58, y0 + 58, 4.4f);
      // The name is stripped of formatting and suffixed with "+level", then truncated to fit
      // beside the icon.
      tt(g, cortarT(limpo(item.getHoverName().getString()) + (nivel > 0 ? " +" + nivel : ""), 22f, colunaEsq - 140),
          118, y0 + 18, 22f, TXT, true);
      bt(g, RAR[rar] + "  •  " + str("origem"), 118, y0 + 48, 12f, RAR_COR[rar]);
      // Five level segments; segment i is gold when i < nivel.
      for (int i = 0; i < 5; i++)
        g.fill(118 + i * 40, y0 + 74, 118 + i * 40 + 36, y0 + 82, i < nivel ? OURO : LINE);
      bt(g, nivel > 0 ? "Melhoria +" + nivel + " de 5" : "Sem melhoria", 322, y0 + 71, 11f,
          nivel > 0 ? OURO : MUT);
    }

    // Linhas de atributos (antes → depois)
    int y = y0 + 128;
    // Each row is [label, before, after]. An empty "after" shows "before" alone in green;
    // otherwise "before → after" is right-aligned so the new value touches the right edge.
    for (JsonElement e : arr("linhas")) {
      JsonArray l = e.getAsJsonArray();
      g.fill(0, y, colunaEsq, y + 30, CARD);
      bt(g, l.get(0).getAsString(), 12, y + 9, 13f, MUT);
      String a = l.get(1).getAsString(), d = l.get(2).getAsString();
      if (d.isEmpty()) {
        bt(g, a, colunaEsq - 12 - btw(a, 13f), y + 9, 13f, VERDE);
      } else {
        bt(g, d, colunaEsq - 12 - btw(d, 13f), y + 9, 13f, VERDE);
        // The x position subtracts both widths from the right edge so the arrow text ends where
        // the new value begins.
        bt(g, a + "  →  ", colunaEsq - 12 - btw(d, 13f) - btw(a + "  →  ", 13f), y + 9, 13f, TXT);
      }
      // The 30-unit row plus a 4-unit gap.
      y += 34;
    }

    // Chance / falha
    int chance = num("chance");
    // A missing "chance" key reads as 0 and still shows the card; only a negative value hides it.
    if (chance >= 0) {
      int meio = (colunaEsq - 6) / 2;
      g.fill(0, y, meio, y + 50, CARD);
      bt(g, "Chance de dar certo", 12, y + 8, 11f, MUT);
      // 75% and above is green, 55–74% gold, below 55% red.
      tt(g, chance + "%", 12, y + 22, 20f,
          chance >= 75 ? VERDE : chance >= 55 ? OURO : VERM, true);
      g.fill(meio + 6, y, colunaEsq, y + 50, CARD);
      bt(g, "Se falhar", meio + 18, y + 8, 11f, MUT);
      wrap(g, str("falha"), meio + 18, y + 24, 11f, meio - 30, OURO, 13);
      y += 56;
    }

    // Custo
    JsonArray custo = arr("custos");
    // Coin cost is optional; the cost block is drawn when there are materials or coins.
    long coins = pn.has("coins") ? pn.get("coins").getAsLong() : 0;
    if (!custo.isEmpty() || coins > 0) {
      bt(g, "CUSTO", 0, y + 2, 11f, MUT);
      y += 18;
      int cx = 0;
      for (JsonElement e : custo) {
        JsonArray c = e.getAsJsonArray();
        // Each cost is [name, owned, needed, material id]. The chip width is the icon, name and
        // "owned/needed" text plus padding, and chips flow left to right.
        int tem = c.get(1).getAsInt(), precisa = c.get(2).getAsInt();
        String diz = tem + "/" + precisa;
        int cw = 34 + btw(c.get(0).getAsString(), 12f) + 10 + btw(diz, 12f) + 10;
        g.fill(cx, y, cx + cw, y + 30, CARD);
        // The border turns greenish when owned ≥ needed and reddish otherwise.
        LauncherBase.border(g, cx, y, cw, 30, tem >= precisa ? 0xFF1F4A36 : 0xFF5A2226);
        // The icon comes from the material id in slot 3 via `Materiais.item`.
        g.renderItem(Materiais.item(c.get(3).getAsInt(), 1), cx + 8, y + 7);
        bt(g, c.get(0).getAsString(), cx + 30, y + 9, 12f, TXT);
        bt(g, diz, cx + cw - 10 - btw(diz, 12f), y + 9, 12f, tem >= precisa ? VERDE : VERM);
        cx += cw + 6;
      }
      if (coins > 0) {
        String v = money(coins);
        g.fill(cx, y, cx + 30 + btw(v, 12f) + 12, y + 30, CARD);
        LauncherBase.ico(g, "moeda-coins", cx + 7, y + 7, 16);
        bt(g, v, cx + 28, y + 9, 12f, OURO);
      }
      y += 36;
    }

    // Aviso + botão grande (segura)
    String aviso = podeAgir ? "" : str("aviso");
    wrap(g, aviso.isEmpty() ? str("info") : aviso, 0, y + 4, 12f, colunaEsq,
        aviso.isEmpty() ? MUT : 0xFFF2A3A6, 15);
    // The button sits at a fixed y, independent of how far the rows above pushed `y`.
    botaoHold(g, 0, 558, colunaEsq, 52, str("botao"), podeAgir, OURO, 0xFF14100A);

    // The grid fills the right side from the top of the card down to y 610.
    grade(g, colunaEsq + 20, y0, VW - colunaEsq - 20, 610 - y0, "SEUS ITENS",
        "Armas e armaduras. Clique para escolher.");
  }

  // ── MERCADO ──────────────────────────────────────────────────────────────

  private void mercado(GuiGraphics g) {
    int ty = TOP;
    // Tabs 1 and 2 are plain tables without text fields.
    if (data.tab != 0) {
      campo(busca, 0, 0, 0, false);
      campo(preco, 0, 0, 0, false);
      // The own-orders table has a cancel column, which `lista` turns into a button; history is
      // read-only.
      if (data.tab == 1) lista(g, ty, arr("minhas"),
          new String[] {"TIPO", "ITEM", "PREÇO", "QTD", "EXPIRA EM", ""}, true);
      else lista(g, ty, arr("historico"),
          new String[] {"ITEM", "PREÇO", "VENDEDOR", "COMPRADOR", "HÁ"}, false);
      return;
    }

    int modo = num("modo"); // 0 vender · 1 listar · 2 comprar · 3 ordem de compra
    // Modes 0 and 1 sell an item of the player; 2 and 3 buy from the market.
    boolean deVenda = modo <= 1;
    // The right column is 280 units wide, ending at the 900 edge, so it starts at 620.
    int dir = 280, dx = VW - dir;
    String[][] modosUi = {
        {"VENDA RÁPIDA", "na hora"},
        {"ANUNCIAR", "você põe o preço"},
        {"COMPRA RÁPIDA", "o mais barato"},
        {"ORDEM DE COMPRA", "compra sozinho"}};
    for (int i = 0; i < 4; i++) {
      // 2×2 grid where i % 2 picks the column and i / 2 the row, e.g. mode 3 lands at dx + 142, ty
      // + 44.
      int cx = dx + (i % 2) * (dir / 2 + 2), cy = ty + (i / 2) * 44, cw = dir / 2 - 2;
      boolean atv = i == modo;
      g.fill(cx, cy, cx + cw, cy + 40, atv ? 0xFF1B2531 : CARD);
      // Venda em verde, compra em azul.
      borda2(g, cx, cy, cw, 40, atv ? (i <= 1 ? VERDE : AZUL) : LINE);
      bt(g, modosUi[i][0], cx + 8, cy + 6, 12f, atv ? (i <= 1 ? VERDE : AZUL) : TXT);
      bt(g, modosUi[i][1], cx + 8, cy + 23, 10f, MUT);
      // Clicking a mode sends action 400 with the mode index.
      hit(cx, cy, cw, 40, 400, i);
    }

    int oy = ty + 96;
    String nome = str("nome");
    ItemStack vendido = item(pn.get("item"));  // item escolhido pra vender
    ItemStack icone = item(pn.get("icone"));   // ou ícone do item do mercado
    // Selling modes show the player's chosen stack; buying modes show the market icon.
    ItemStack exibe = deVenda ? vendido : icone;
    g.fill(dx, oy, VW, oy + 50, CARD);
    borda2(g, dx, oy, dir, 50, deVenda ? VERDE : AZUL);
    // When `PetRender.item` returns false the stack is drawn with the standard `renderItem`.
    if (!exibe.isEmpty()) { if (!PetRender.item(g, exibe, dx + 10, oy + 17)) g.renderItem(exibe, dx + 10, oy + 17); }
    else centro(g, deVenda ? "Escolha em SEUS ITENS ←" : "Escolha um item na lista ←", dx + dir / 2, oy + 18, 12f, MUT, false);
    if (!exibe.isEmpty()) {
      bt(g, cortar(deVenda ? limpo(vendido.getHoverName().getString()) : nome, 13f, dir - 46), dx + 34, oy + 10, 13f, TXT);
      bt(g, deVenda ? str("origem") : "do mercado", dx + 34, oy + 28, 10f, MUT);
    }
    oy += 58;

    // Quantidade — cada chip manda no servidor e o painel volta recalculado.
    int qtd = Math.max(1, num("qtd"));
    // When selling, the maximum is the chosen stack's count. When buying, it is 64, or the
    // available amount for quick buy (e.g. 20 available gives 20). It is never below 1.
    int max = deVenda
        ? Math.max(1, vendido.isEmpty() ? 1 : vendido.getCount())
        : Math.max(1, Math.min(64, modo == 2 ? Math.max(1, num("disponivel")) : 64));
    bt(g, "Quantidade", dx, oy, 11f, MUT);
    int[] chips = {1, 5, 10, max};
    String[] rot = {"1", "5", "10", "MÁX (" + max + ")"};
    int cxq = dx, cwc = (dir - 18) / 5;
    for (int i = 0; i < 4; i++) {
      // The last chip takes the leftover width. With cwc = (280 − 18) / 5 = 52, three chips use
      // 174 units, leaving 106 for "MÁX".
      int largura = i == 3 ? dir - (cxq - dx) : cwc;
      // A fixed chip lights when qtd equals it, unless it also equals a max above 10. For example,
      // qtd 10 with max 10 lights both "10" and "MÁX (10)".
      boolean ativo = qtd == chips[i] && (i == 3 || chips[i] != max || max <= 10);
      boolean hov = dentro(cxq, oy + 15, largura, 24);
      int ver = deVenda ? VERDE : AZUL;
      g.fill(cxq, oy + 15, cxq + largura, oy + 39, ativo ? 0xFF1B2531 : (hov ? CARD2 : 0xFF0F1318));
      borda2(g, cxq, oy + 15, largura, 24, ativo ? ver : (hov ? 0xFF8A94A6 : 0xFF2A323D));
      centro(g, rot[i], cxq + largura / 2, oy + 21, 12f, ativo ? ver : TXT, false);
      // Sends action 408 with the chip clamped to max, e.g. with max 3 the "5" and "10" chips both
      // send 3.
      hit(cxq, oy + 15, largura, 24, 408, Math.min(chips[i], max));
      cxq += largura + 6;
    }
    oy += 46;

    // The typed price as echoed back by the server, used for the totals and the thermometer below.
    long valor = pn.has("valor") ? pn.get("valor").getAsLong() : 0;
    long mn = pn.get("menor").getAsLong(), maior = pn.get("maior").getAsLong(),
        media = pn.get("media").getAsLong();
    int taxa = num("taxa");

    // Campo de preço só nos modos que pedem preço (anunciar / ordem de compra).
    boolean temPreco = modo == 1 || modo == 3;
    if (temPreco) {
      bt(g, modo == 1 ? "Seu preço por unidade" : "Quanto você paga por unidade", dx, oy, 11f, MUT);
      g.fill(dx, oy + 15, VW, oy + 39, 0xFF0F1318);
      borda2(g, dx, oy + 15, dir, 24, preco.isFocused() ? (deVenda ? VERDE : AZUL) : 0xFF3A4452);
      // Places the price box inside the 24-unit frame drawn just above.
      campo(preco, dx, oy + 15, dir, true);
      oy += 46;
    } else campo(preco, 0, 0, 0, false);

    // Texto e botão por modo.
    List<String> textos = new ArrayList<>();
    String acao;
    boolean pronto;
    switch (modo) {
      case 0 -> { // VENDA RÁPIDA
        // The net per unit uses integer math, e.g. best offer 1000 at 5% fee gives 1000 × 95 / 100
        // = 950.
        textos.add(maior > 0
            ? "Maior oferta: " + money(maior) + " • você recebe "
                + money(maior * (100 - taxa) / 100) + " cada (taxa " + taxa + "%)"
            : "Ninguém quer comprar esse item agora.");
        acao = qtd > 1 ? "SEGURE PARA VENDER " + qtd : "SEGURE PARA VENDER";
        pronto = !vendido.isEmpty() && maior > 0;
      }
      case 1 -> { // ANUNCIAR: o jogador coloca o preço
        // Net per unit and for the batch, e.g. price 200, fee 10% and qty 3 give 180 each and 540
        // in total.
        textos.add("Você recebe " + money(valor * (100 - taxa) / 100)
            + " cada (taxa " + taxa + "%)"
            + (qtd > 1 ? ", " + money(valor * qtd * (100 - taxa) / 100) + " pelos " + qtd : "")
            + ". Dura 72 h; se não vender, volta pro baú.");
        acao = qtd > 1 ? "SEGURE PARA ANUNCIAR " + qtd : "SEGURE PARA ANUNCIAR";
        pronto = !vendido.isEmpty() && valor > 0;
      }
      case 2 -> { // COMPRA RÁPIDA: pega o mais barato
        textos.add(mn > 0
            ? "Mais barato: " + money(mn)
                + (qtd > 1 ? ". Compra " + qtd + " " + "começando pelo mais barato" : "")
                + ". Vai para o seu baú."
            : "Ninguém está vendendo esse item agora.");
        acao = mn > 0 ? (qtd > 1 ? "SEGURE PARA COMPRAR " + qtd
            : "SEGURE PARA COMPRAR • " + money(mn)) : "SEGURE PARA COMPRAR";
        pronto = mn > 0;
      }
      default -> { // ORDEM DE COMPRA: reserva e espera
        // The reserve is price × qty, e.g. 3 × 150 reserves 450.
        textos.add("Reserva " + money(valor * qtd) + " agora"
            + (qtd > 1 ? " (" + qtd + " × " + money(valor) + ")" : "")
            + ". Quando alguém anunciar por esse preço, compra sozinho (72 h).");
        acao = qtd > 1 ? "SEGURE PARA CRIAR " + qtd + " ORDENS" : "SEGURE PARA CRIAR ORDEM";
        // Needs a selected listing key and a positive price.
        pronto = !str("chave").isEmpty() && valor > 0;
      }
    }

    // Termômetro: o preço digitado comparado à média (±8%).
    if (media > 0 && temPreco && valor > 0) {
      // Below 92% of the average is cheap, up to 108% is fair, above is expensive. For example,
      // with an average of 1000: 919 is cheap, 920 fair, 1081 expensive.
      int certo = valor < media * .92 ? 0 : valor <= media * 1.08 ? 1 : 2;
      bt(g, (certo == 0 ? "BARATO" : certo == 1 ? "PREÇO JUSTO" : "CARO")
              + " (média " + money(media) + ")", dx, oy, 11f,
          certo == 0 ? VERDE : certo == 1 ? OURO : VERM);
      oy += 16;
    }
    for (String t : textos) {
      wrap(g, t, dx, oy, 11f, dir, SUB, 14);
      // Advances by the same wrapped line count `wrap` just drew, plus a 4-unit gap.
      oy += LauncherBase.wrapS(t, 11f, dir).size() * 14 + 4;
    }
    botaoHold(g, dx, 562, dir, 48, acao, pronto,
        deVenda ? VERDE : AZUL, 0xFF06150E);

    // Coluna esquerda — na compra, os anúncios do mercado; na venda, os itens do jogador.
    int esq = 250;
    // Left column width and listing row height in virtual units.
    int ey = ty, liH = 38;
    if (deVenda) {
      // Selling shows the player's own grid, so the search field is hidden.
      campo(busca, 0, 0, 0, false);
      grade(g, 0, ey, esq, 610 - ey, "SEUS ITENS", "Clique no item que quer vender.");
    } else {
      bt(g, "À VENDA NO MERCADO", 0, ey, 11f, MUT);
      g.fill(0, ey + 15, esq, ey + 39, 0xFF0F1318);
      borda2(g, 0, ey + 15, esq, 24, busca.isFocused() ? AZUL : 0xFF3A4452);
      campo(busca, 0, ey + 15, esq, true);
      // The placeholder is drawn only while the field is empty and unfocused, so it never overlaps
      // typed text.
      if (busca.getValue().isEmpty() && !busca.isFocused())
        bt(g, "Buscar item…", 8, ey + 21, 12f, 0xFF5F6B7A);
      ey += 46;
      String chave = str("chave");
      List<JsonElement> anuncios = arr("itens").asList();
      for (JsonElement e : anuncios) {
        // Listings stop near the bottom (y > 570); this list has no scrolling.
        if (ey > VH - 70) break;
        JsonObject a = e.getAsJsonObject();
        // The selected row is the one whose key equals the panel's current key.
        boolean sel = a.get("chave").getAsString().equals(chave);
        boolean hov = dentro(0, ey, esq, liH);
        g.fill(0, ey, esq, ey + liH, sel ? 0xFF1B2531 : (hov ? CARD2 : CARD));
        if (sel) borda2(g, 0, ey, esq, liH, AZUL);
        ItemStack ic = item(a.get("icone"));
        if (!ic.isEmpty()) { if (!PetRender.item(g, ic, 8, ey + 11)) g.renderItem(ic, 8, ey + 11); }
        bt(g, cortar(a.get("nome").getAsString(), 12f, esq - 120), 32, ey + 6, 12f, TXT);
        bt(g, a.get("anuncios").getAsLong() + " à venda", 32, ey + 22, 10f, MUT);
        String pr = money(a.get("preco").getAsLong());
        bt(g, pr, esq - 8 - btw(pr, 12f), ey + 6, 12f, OURO);
        // Registers action 401 carrying the listing key; `mouseClicked` first sends it as "texto:"
        // text, then the action.
        hit(0, ey, esq, liH, 401, 0, a.get("chave").getAsString());
        ey += liH + 3;
      }
      if (anuncios.isEmpty()) wrap(g,
          "Nada à venda agora. Use ORDEM DE COMPRA para comprar quando alguém anunciar.",
          0, ey + 4, 12f, esq, MUT, 15);
    }

    // Coluna central — detalhe do item escolhido
    int cx = esq + 16, cw = dx - 16 - cx;
    // The detail column reads the same "nome" key shown in the selected-item card on the right.
    String detalhe = str("nome");
    if (detalhe.isEmpty()) {
      // Without a selection the whole middle column becomes a placeholder card.
      g.fill(cx, ty, cx + cw, VH - 30, CARD);
      centro(g, deVenda ? "Escolha um item seu" : "Escolha um item da lista",
          cx + cw / 2, ty + 120, 14f, SUB, false);
      centro(g, "para ver preço e ofertas.", cx + cw / 2, ty + 140, 12f, MUT, false);
    } else {
      tt(g, cortarT(detalhe, 20f, cw), cx, ty, 20f, TXT, true);
      // The headline price is the lowest ask, else the last sale, else a dash.
      String preco = mn > 0 ? money(mn)
          : pn.get("ultima").getAsLong() > 0 ? money(pn.get("ultima").getAsLong()) : "—";
      LauncherBase.ico(g, "moeda-coins", cx, ty + 28, 16);
      tt(g, preco, cx + 20, ty + 27, 17f, OURO, true);
      // A rise is drawn red with ▲ and a fall green with ▼; zero shows "=".
      int var = num("var");
      bt(g, (var > 0 ? "▲ " : var < 0 ? "▼ " : "= ") + Math.abs(var) + "% em 24 h",
          cx + 30 + ttw(preco, 17f, true), ty + 31, 11f,
          var > 0 ? VERM : var < 0 ? VERDE : MUT);

      // Selo do termômetro vindo do servidor
      String term = str("termometro");
      // An empty seal or "SEM DADOS" draws no seal.
      if (!term.isEmpty() && !term.equals("SEM DADOS")) {
        int tc = term.equals("BARATO") ? VERDE : term.equals("CARO") ? VERM : OURO;
        int tw = btw(term, 11f) + 14;
        // The seal background reuses the seal colour's RGB with a 0x33 alpha.
        g.fill(cx + cw - tw, ty + 2, cx + cw, ty + 22, 0x33000000 | (tc & 0xFFFFFF));
        LauncherBase.border(g, cx + cw - tw, ty + 2, tw, 20, tc);
        bt(g, term, cx + cw - tw + 7, ty + 6, 11f, tc);
      }

      // Gráfico de preço das últimas 24 h
      int gty = ty + 54, gtH = 130;
      // `grafico` reads the "pontos" array itself; only the average is passed in.
      grafico(g, cx, gty, cw, gtH, media);

      // Colunas: quem vende e quem quer comprar
      int y1 = gty + gtH + 10, meio = (cw - 8) / 2;
      bt(g, "À VENDA", cx, y1, 11f, MUT);
      bt(g, "QUEREM COMPRAR", cx + meio + 8, y1, 11f, MUT);
      int row = y1 + 15;
      // Each seller row is [name, price as text, quantity]; the price is parsed with
      // `Long.parseLong` before formatting.
      for (JsonElement e : arr("vendem")) {
        // Rows stop past y 590 so the column does not run under the footer.
        if (row > 590) break;
        JsonArray lado = e.getAsJsonArray();
        g.fill(cx, row, cx + meio, row + 22, CARD);
        bt(g, cortar(lado.get(0).getAsString(), 11f, meio - 70) + " ×"
            + lado.get(2).getAsString(), cx + 6, row + 6, 11f, TXT);
        String pr = money(Long.parseLong(lado.get(1).getAsString()));
        bt(g, pr, cx + meio - 6 - btw(pr, 11f), row + 6, 11f, OURO);
        row += 25;
      }
      if (arr("vendem").isEmpty()) bt(g, "Ninguém vendendo.", cx, row + 2, 11f, 0xFF5F6B7A);
      int row2 = y1 + 15;
      // Buyer rows use the same layout in the right half, with prices in green.
      for (JsonElement e : arr("compram")) {
        if (row2 > 590) break;
        JsonArray lado = e.getAsJsonArray();
        g.fill(cx + meio + 8, row2, cx + cw, row2 + 22, CARD);
        bt(g, cortar(lado.get(0).getAsString(), 11f, meio - 70), cx + meio + 14, row2 + 6, 11f, TXT);
        String pr = money(Long.parseLong(lado.get(1).getAsString()));
        bt(g, pr, cx + cw - 6 - btw(pr, 11f), row2 + 6, 11f, VERDE);
        row2 += 25;
      }
      if (arr("compram").isEmpty()) bt(g, "Ninguém comprando.", cx + meio + 8, row2 + 2, 11f, 0xFF5F6B7A);
    }
  }

  /**
   * Linha de preço das últimas 24 h: cada ponto é [minutos atrás, preço].
   * A média recebida aparece como faixa de ±8% e linha tracejada.
   */
  private void grafico(GuiGraphics g, int x, int y, int w, int h, long media) {
    // Dark plot background with a 2-unit frame.
    g.fill(x, y, x + w, y + h, 0xFF0F1318);
    borda2(g, x, y, w, h, LINE);
    JsonArray pontos = arr("pontos");
    // With no sales, only the message and, if known, the 7-day average are shown.
    if (pontos.isEmpty()) {
      centro(g, "Sem vendas nas últimas 24 h.", x + w / 2, y + h / 2 - 12, 12f, MUT, false);
      if (media > 0) centro(g, "Média de 7 dias: " + money(media), x + w / 2, y + h / 2 + 6, 11f, OURO, false);
      return;
    }
    // Escala: faixa dos preços + margem em volta da média
    long mn = Long.MAX_VALUE, mx = 0;
    // Finds the price range of the plotted sales; the point's price is at index 1.
    for (JsonElement e : pontos) {
      long p = e.getAsJsonArray().get(1).getAsLong();
      mn = Math.min(mn, p);
      mx = Math.max(mx, p);
    }
    // When an average is known, the range is widened to include ±10% of it so the ±8% band stays
    // visible.
    if (media > 0) { mn = Math.min(mn, (long) (media * .9)); mx = Math.max(mx, (long) (media * 1.1)); }
    // A flat range is opened by 10% (at least 1) each way, floored at 0, e.g. all sales at 500
    // give 450..550.
    if (mx == mn) { mx += Math.max(1, mx / 10); mn = Math.max(0, mn - Math.max(1, mn / 10)); }
    int px0 = x + 52, px1 = x + w - 12; // recuo à esquerda = margem dos preços
    int py0 = y + 14, py1 = y + h - 22; // espaço no rodapé pros horários
    final long lo = mn, hi = mx;
    // Linear price-to-y: lo maps to the bottom py1 and hi to the top py0. `max(1, …)` keeps the
    // divisor non-zero.
    LongToIntFunction py = p -> py1 - (int) ((p - lo) * (py1 - py0) / Math.max(1L, hi - lo));
    // Horizontal: eixo do tempo, 24 h atrás (esq) → agora (dir); valor em minutos atrás
    LongToIntFunction px = m -> px1 - (int) (Math.min(1440L, m) * (px1 - px0) / 1440L);
    // Eixo de preço em 5 linhas
    for (int i = 0; i <= 4; i++) {
      // Five gridlines labelled top to bottom, e.g. hi 1000 and lo 600 give 1000, 900, 800, 700,
      // 600.
      int gy = py0 + (py1 - py0) * i / 4;
      g.fill(px0, gy, px1, gy + 1, 0xFF1A2029);
      bt(g, money(hi - (hi - lo) * i / 4), x + 6, gy - 5, 9f, MUT);
    }
    // Eixo de tempo a cada 6 h
    for (int h2 = 24; h2 >= 0; h2 -= 6) {
      // Ticks at 24, 18, 12, 6 and 0 hours converted to minutes. The x mapping clamps minutes to
      // 1440, so older points sit on the left edge.
      int gx = px.applyAsInt(h2 * 60L);
      g.fill(gx, py1, gx + 1, py1 + 3, 0xFF3A4452);
      String rot = h2 == 0 ? "agora" : h2 + " h";
      bt(g, rot, gx - btw(rot, 9f) / 2, py1 + 6, 9f, MUT);
    }
    // Faixa ±8% da média (o "barato" do termômetro) e a média tracejada
    if (media > 0) {
      // The band spans 108% (upper y) down to 92% (lower y) of the average, clipped to the plot
      // area.
      int yA = py.applyAsInt((long) (media * 1.08)), yB = py.applyAsInt((long) (media * .92));
      g.fill(px0, Math.max(py0, yA), px1, Math.min(py1, yB), 0x183FB27F);
      int ym = py.applyAsInt(media);
      // Dashed average line: 4-unit dashes every 8 units.
      for (int sx = px0; sx < px1; sx += 8) g.fill(sx, ym, Math.min(px1, sx + 4), ym + 1, OURO);
    }
    List<int[]> pts = new ArrayList<>(); // pontos já em coordenadas do painel
    for (JsonElement e : pontos) {
      JsonArray v = e.getAsJsonArray();
      // Each point [minutes ago, price] becomes panel coordinates.
      pts.add(new int[] {px.applyAsInt(v.get(0).getAsLong()), py.applyAsInt(v.get(1).getAsLong())});
    }
    // Sorted by x so the line joins points left to right whatever order the server sent.
    pts.sort(Comparator.comparingInt(p -> p[0]));
    // Linha contínua ligando os pontos; marcador branco em cada venda
    for (int i = 1; i < pts.size(); i++)
      linha(g, pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1], AZUL);
    // A 5×5 white marker is centred on each sale.
    for (int[] p : pts) g.fill(p[0] - 2, p[1] - 2, p[0] + 3, p[1] + 3, 0xFFFFFFFF);
  }

  /** Linha de 2px entre dois pontos (rasterizada, pra qualquer ângulo). */
  private static void linha(GuiGraphics g, int x0, int y0, int x1, int y1, int cor) {
    // Steps along the longer axis and stamps a 2×2 square per step. For example, (0,0)→(10,4)
    // takes 10 steps with y advancing by integer division. Equal endpoints draw a single square.
    int passos = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
    for (int i = 0; i <= passos; i++) {
      int x = x0 + (x1 - x0) * i / Math.max(1, passos), y = y0 + (y1 - y0) * i / Math.max(1, passos);
      g.fill(x, y, x + 2, y + 2, cor);
    }
  }

  // Velas OHLC — não usado pelo painel, que desenha o gráfico de linha acima.
  @SuppressWarnings("unused")
  private void velas(GuiGraphics g, int x, int y, int w, int h, long media) {
    g.fill(x, y, x + w, y + h, 0xFF0F1318);
    LauncherBase.border(g, x, y, w, h, LINE);
    JsonArray velas = arr("velas");
    long mn = Long.MAX_VALUE, mx = 0;
    for (JsonElement e : velas) {
      JsonArray v = e.getAsJsonArray();
      mx = Math.max(mx, v.get(1).getAsLong()); // high
      mn = Math.min(mn, v.get(2).getAsLong()); // low
    }
    if (mx <= 0) { centro(g, "Sem vendas nas últimas 24 h.", x + w / 2, y + h / 2 - 6, 11f, MUT, false); return; }
    if (mx == mn) { mx += Math.max(1, mx / 10); mn = Math.max(0, mn - Math.max(1, mn / 10)); }
    int py0 = y + 12, py1 = y + h - 12;
    final long lo = mn, hi = mx;
    LongToIntFunction py = p -> py1 - (int) ((p - lo) * (py1 - py0) / Math.max(1L, hi - lo));
    if (media > 0) {
      int yA = py.applyAsInt((long) (media * 1.08)), yB = py.applyAsInt((long) (media * .92));
      g.fill(x + 1, Math.max(py0, yA), x + w - 1, Math.min(py1, yB), 0x183FB27F);
    }
    float larg = (w - 20) / (float) Math.max(1, velas.size());
    for (int i = 0; i < velas.size(); i++) {
      JsonArray v = velas.get(i).getAsJsonArray();
      long oq = v.get(0).getAsLong(), oq2 = v.get(1).getAsLong(), ol = v.get(2).getAsLong(), oc = v.get(3).getAsLong();
      int cor = oc >= oq ? VERDE : VERM;
      int cx = x + 10 + (int) (i * larg + larg / 2);
      g.fill(cx, py.applyAsInt(oq2), cx + 1, py.applyAsInt(ol) + 1, cor);
      int cy0 = py.applyAsInt(Math.max(oq, oc)), cy1 = Math.max(cy0 + 2, py.applyAsInt(Math.min(oq, oc)));
      g.fill(cx - (int) (larg * .3f), cy0, cx + (int) (larg * .3f) + 1, cy1, cor);
    }
    bt(g, money(hi), x + 5, py0 - 9, 9f, MUT);
    bt(g, money(lo), x + 5, py1 + 1, 9f, MUT);
  }

  // ── Listas genéricas ─────────────────────────────────────────────────────

  private void lista(GuiGraphics g, int ty, JsonArray l, String[] cab, boolean cancelar) {
    // Columns are equal slices of the width, e.g. 6 headers give 150 units each.
    int n = cab.length, w = VW;
    for (int i = 0; i < n; i++) bt(g, cab[i], 12 + i * (w / n), ty, 11f, MUT);
    int y = ty + 18;
    // An empty list shows a placeholder; the loop below then draws nothing.
    if (l.isEmpty()) { g.fill(0, y, w, y + 60, CARD); centro(g, "Nada por aqui ainda.", w / 2, y + 22, 13f, MUT, false); }
    for (JsonElement e : l) {
      // Rows stop near the bottom; there is no scrolling.
      if (y > VH - 70) break;
      JsonArray l2 = e.getAsJsonArray();
      g.fill(0, y, w, y + 32, CARD);
      // Only as many cells as both the header and the row have are drawn.
      for (int j = 0; j < Math.min(n, l2.size()); j++) {
        String s = l2.get(j).getAsString();
        // In cancel tables the last column is a button whose cell text is the hit text, sent with
        // action 404.
        if (cancelar && j == n - 1) {
          int bw = 110, bx = w - bw - 8;
          g.fill(bx, y + 5, bx + bw, y + 27, dentro(bx, y + 5, bw, 22) ? 0xFF3A1C1F : 0xFF2A1517);
          LauncherBase.border(g, bx, y + 5, bw, 22, VERM);
          centro(g, "CANCELAR", bx + bw / 2, y + 10, 11f, 0xFFF2A3A6, false);
          hit(bx, y + 5, bw, 22, 404, 0, s);
        } else {
          // Only all-digit cells under the "PREÇO" header are formatted as money and drawn in
          // gold.
          boolean ehPreco = s.matches("[0-9]+") && cab[j].equals("PREÇO");
          // The first column of cancel tables is green for "VENDA" and blue otherwise.
          bt(g, ehPreco ? money(Long.parseLong(s)) : cortar(s, 13f, w / n - 16),
              12 + j * (w / n), y + 10, 13f,
              j == 0 && cancelar ? (s.equals("VENDA") ? VERDE : AZUL) : (ehPreco ? OURO : TXT));
        }
      }
      y += 36;
    }
  }

  // ── CAÇADOR ──────────────────────────────────────────────────────────────

  private void cacador(GuiGraphics g) {
    int ty = TOP;
    // Hidden first; the creation tab shows it again further down, and the last `campo` call in a
    // frame wins.
    campo(preco, 0, 0, 0, false);
    // Tabs 1 and 2 show the bounty board instead of the creation form.
    if (data.tab != 0) {
      // Mural: sem campo de busca
      campo(busca, 0, 0, 0, false);
      mural(g, ty);
      return;
    }

    int esq = 300;
    // Esquerda — busca + lista de jogadores online
    bt(g, "1 • ESCOLHA O ALVO", 0, ty, 11f, MUT);
    g.fill(0, ty + 15, esq, ty + 39, 0xFF0F1318);
    LauncherBase.border(g, 0, ty + 15, esq, 24, 0xFF3A4452);
    campo(busca, 0, ty + 15, esq, true);
    if (busca.getValue().isEmpty() && !busca.isFocused())
      bt(g, "Buscar jogador…", 8, ty + 21, 12f, 0xFF5F6B7A);
    int y = ty + 46;
    String selecionado = str("selecionado");
    for (JsonElement e : arr("jogadores")) {
      // The player list stops past y 560 so the footnote still fits.
      if (y > 560) break;
      JsonObject j = e.getAsJsonObject();
      String nome = j.get("nome").getAsString();
      // The player's own row is muted, has no hover and registers no hit.
      boolean eu = j.get("eu").getAsBoolean();
      boolean sel = nome.equals(selecionado);
      boolean hov = !eu && dentro(0, y, esq, 44);
      g.fill(0, y, esq, y + 44, sel ? 0xFF2A1517 : (hov ? CARD2 : CARD));
      if (sel) LauncherBase.border(g, 0, y, esq, 44, VERM);
      cabeca(g, nome, 8, y + 8, 28);
      bt(g, nome, 44, y + 7, 13f, eu ? MUT : TXT);
      long vivo = j.get("recompensa").getAsLong();
      bt(g, (eu ? "Você" : j.get("onde").getAsString()) + (vivo > 0 ? " • vale " + money(vivo) : ""),
          44, y + 25, 10f, vivo > 0 ? OURO : MUT);
      if (vivo > 0) caveira(g, esq - 26, y + 12, 18);
      // Registers action 402 with the player name as hit text.
      if (!eu) hit(0, y, esq, 44, 402, 0, nome);
      y += 48;
    }
    // The footnote follows the list but is kept at or above y 590.
    bt(g, "Só jogadores online. Você não pode caçar a si mesmo.", 0, Math.min(y + 4, 590), 10f, 0xFF5F6B7A);

    // Direita — recompensa. O caçador escolhe pagar em Coins ou Cash.
    int dx = esq + 20, dire = VW - dx;
    g.fill(dx, ty, VW, VH - 30, CARD);
    bt(g, "2 • RECOMPENSA", dx + 16, ty + 12, 11f, MUT);
    // A missing "cash" key means coins.
    boolean cash = pn.has("cash") && pn.get("cash").getAsBoolean();
    String[] rot = {"COINS", "CASH"}; // id do painel: 0=coins, 1=cash
    int cw2 = 92, ch2 = 26, cxx = dx + dire - 16 - cw2 * 2 - 6;
    for (int i = 0; i < 2; i++) {
      int bx = cxx + i * (cw2 + 6), by = ty + 4;
      // `sel` is (i == 1) == cash, so COINS is selected when cash is false and CASH when true.
      // Only the unselected option registers action 407 with its index.
      boolean sel = i == 1 == cash, hov = dentro(bx, by, cw2, ch2);
      int acorVenda = i == 1 ? 0xFF5CC8F0 : OURO;
      g.fill(bx, by, bx + cw2, by + ch2, sel ? acorVenda : (hov ? CARD2 : 0xFF0F1318));
      borda2(g, bx, by, cw2, ch2, sel ? acorVenda : (hov ? 0xFF8A94A6 : 0xFF2A323D));
      LauncherBase.ico(g, i == 1 ? "moeda-cash" : "moeda-coins", bx + 9, by + 6, 14);
      bt(g, rot[i], bx + 30, by + 7, 12f, sel ? 0xFF14161A : (hov ? TXT : MUT));
      if (!sel) hit(bx, by, cw2, ch2, 407, i);
    }
    int y2 = ty + 32;
    // Alvo: mostra quem é antes de pagar.
    if (selecionado.isEmpty()) {
      centro(g, "← Escolha um jogador na lista", dx + dire / 2, ty + 70, 15f, SUB, false);
    } else {
      cabeca(g, selecionado, dx + 16, y2, 64);
      LauncherBase.border(g, dx + 16, y2, 64, 64, VERM);
      tt(g, selecionado, dx + 96, y2 + 8, 24f, TXT, true);
      caveira(g, dx + 102 + ttw(selecionado, 24f, true), y2 + 6, 26);
      // Coin total falls back to "jaTem" when "jaTemCoins" is absent; cash defaults to 0.
      long viva = pn.get("jaTem").getAsLong();
      long vc = pn.has("jaTemCoins") ? pn.get("jaTemCoins").getAsLong() : viva;
      long ch = pn.has("jaTemCash") ? pn.get("jaTemCash").getAsLong() : 0;
      // Shows both currencies when both are positive, otherwise only the non-zero one, or coins at
      // zero.
      String misturado = vc > 0 && ch > 0 ? money(vc) + " Coins + " + money(ch) + " Cash"
          : ch > 0 ? money(ch) + " Cash" : money(vc) + " Coins";
      bt(g, vc + ch > 0 ? "Já vale " + misturado + " — você vai aumentar." : "Ainda ninguém pagou pela cabeça dele.",
          dx + 96, y2 + 42, 12f, MUT);
    }

    // Atalhos de valor
    long valor = pn.get("valor").getAsLong();
    // Step sizes depend on the chosen currency.
    int[] atalhos = cash ? new int[] {10, 50, 100} : new int[] {1000, 5000, 10000};
    // Four equal boxes with 8-unit gaps; with dire = 580 each is (580 − 56) / 4 = 131 wide.
    int ay = ty + 112, aw = (dire - 32 - 24) / 4;
    for (int i = 0; i < 4; i++) {
      int bx = dx + 16 + i * (aw + 8);
      // Only the first three boxes are shortcuts; the fourth frames the typed-value field and
      // lights up when it is focused.
      boolean hov = i < 3 && dentro(bx, ay, aw, 40);
      boolean foco = i == 3 && preco.isFocused();
      g.fill(bx, ay, bx + aw, ay + 40, hov ? 0xFF2A1F0D : 0xFF0F1318);
      borda2(g, bx, ay, aw, 40, hov || foco ? (cash ? 0xFF5CC8F0 : OURO) : 0xFF2A323D);
      if (i < 3) {
        centro(g, "+" + money(atalhos[i]), bx + aw / 2, ay + 13, 14f, hov ? OURO : TXT, false);
        // Each shortcut sends action 405 with its amount.
        hit(bx, ay, aw, 40, 405, atalhos[i]);
      }
    }
    int cx2 = dx + 16 + 3 * (aw + 8);
    if (preco.getValue().isEmpty() && !preco.isFocused())
      bt(g, "Outro valor", cx2 + 10, ay + 13, 12f, MUT);
    // The price field is placed inside the fourth box.
    campo(preco, cx2, ay + 8, aw, true);

    long jaTem = pn.get("jaTem").getAsLong();
    int my = ay + 54;
    bt(g, "Cada clique soma ao valor. Digite em \"Outro valor\" para um valor exato.",
        dx + 16, my - 6, 10f, 0xFF5F6B7A);
    my += 10;
    // Total + como a caçada funciona (frases curtas, uma por linha)
    bt(g, valor > 0 ? "Você paga " + money(valor) + " • recompensa total" : "Recompensa total",
        dx + 16, my, 11f, MUT);
    // Zerar o valor escolhido
    if (valor > 0) {
      // The reset button is sized to its label plus room for the ✖ glyph.
      int zw = btw("ZERAR", 12f) + 34, zh = 26;
      int zx = dx + dire - 16 - zw, zy = my + 12;
      boolean hov = dentro(zx, zy, zw, zh);
      g.fill(zx, zy, zx + zw, zy + zh, hov ? 0xFF5A1D22 : 0xFF3A1518);
      borda2(g, zx, zy, zw, zh, hov ? 0xFFFF6B6B : VERM);
      bt(g, "✖", zx + 9, zy + 7, 12f, 0xFFFFFFFF);
      bt(g, "ZERAR", zx + 25, zy + 7, 12f, 0xFFFFFFFF);
      // Reset sends action 406.
      hit(zx, zy, zw, zh, 406, 0);
    }
    LauncherBase.ico(g, cash ? "moeda-cash" : "moeda-coins", dx + 16, my + 16, 20);
    // Shows existing bounty plus this payment, e.g. 5000 + 1000 → "6.000".
    tt(g, money(jaTem + valor), dx + 42, my + 15, 22f, cash ? 0xFF5CC8F0 : OURO, true);
    // Duration in hours, right-aligned.
    bt(g, "Dura " + pn.get("duracao").getAsLong() + " h", dx + dire - 16 - btw("Dura " + pn.get("duracao").getAsLong() + " h", 12f), my, 12f, SUB);
    int ry = my + 54;
    for (String t : new String[] {
        "O alvo ganha a caveira BlockCaos no TAB e recebe um aviso.",
        "Quem matar ele no mundo aberto leva a recompensa.",
        "Quando ele morre, a caveira some e a caçada fecha."}) {
      caveira(g, dx + 16, ry - 1, 14);
      bt(g, t, dx + 36, ry, 12f, SUB);
      ry += 22;
    }

    // Ação — segura 1,5 s para confirmar
    botaoHold(g, dx + 16, 544, dire - 32, 50,
        selecionado.isEmpty() ? "ESCOLHA UM ALVO"
            : valor <= 0 ? "ESCOLHA UM VALOR"
            : jaTem > 0 ? "SEGURE PARA AUMENTAR EM " + money(valor) + (cash ? " CASH" : "")
            : "SEGURE PARA PAGAR " + money(valor) + (cash ? " CASH" : "") + " E CRIAR",
        !selecionado.isEmpty() && valor > 0, VERM, 0xFFFFFFFF);
  }

  /** Moldura vazada de 2 px. */
  private static void borda2(GuiGraphics g, int x, int y, int w, int h, int cor) {
    // Top and bottom bars span the full width; the sides fill only between them so corners are not
    // drawn twice.
    g.fill(x, y, x + w, y + 2, cor);
    g.fill(x, y + h - 2, x + w, y + h, cor);
    g.fill(x, y + 2, x + 2, y + h - 2, cor);
    g.fill(x + w - 2, y + 2, x + w, y + h - 2, cor);
  }

  /**
   * Tab 2 keeps only cards flagged "minha"; tab 1 shows all.
   */
  private void mural(GuiGraphics g, int ty) {
    List<JsonObject> cards = new ArrayList<>();
    for (JsonElement e : arr("mural")) {
      JsonObject c = e.getAsJsonObject();
      if (data.tab == 2 && !c.get("minha").getAsBoolean()) continue;
      cards.add(c);
    }
    // The empty message depends on the tab.
    if (cards.isEmpty()) {
      g.fill(0, ty, VW, ty + 90, CARD);
      centro(g, data.tab == 1 ? "Ninguém está sendo caçado agora."
          : "Você não criou nenhuma caçada.", VW / 2, ty + 28, 15f, SUB, false);
      centro(g, "Crie uma na aba CRIAR CAÇADA.", VW / 2, ty + 52, 12f, MUT, false);
      return;
    }
    // Three 296-unit cards with 6-unit gaps fill exactly 900 units.
    int cw = 296, ch = 92;
    for (int i = 0; i < cards.size(); i++) {
      int cx = (i % 3) * (cw + 6), cy = ty + (i / 3) * (ch + 6);
      // Stops at the first card that would pass y 610; there is no scrolling.
      if (cy + ch > 610) break;
      JsonObject c = cards.get(i);
      String nome = c.get("nome").getAsString();
      g.fill(cx, cy, cx + cw, cy + ch, CARD);
      g.fill(cx, cy, cx + 3, cy + ch, VERM); // tarja do contrato
      cabeca(g, nome, cx + 14, cy + 14, 40);
      caveira(g, cx + cw - 34, cy + 10, 24);
      tt(g, cortarT(nome, 16f, cw - 110), cx + 64, cy + 14, 16f, TXT, true);
      bt(g, "expira em " + c.get("expira").getAsString(), cx + 64, cy + 36, 10f, MUT);
      LauncherBase.ico(g, "moeda-coins", cx + 14, cy + 64, 16);
      tt(g, money(c.get("coins").getAsLong()), cx + 36, cy + 63, 16f, OURO, true);
      // Cash is optional per card; its icon and amount follow the coin amount.
      long cash = c.has("cash") ? c.get("cash").getAsLong() : 0;
      if (cash > 0) {
        int xCash = cx + 36 + ttw(money(c.get("coins").getAsLong()), 16f, true) + 12;
        LauncherBase.ico(g, "moeda-cash", xCash, cy + 64, 16);
        tt(g, money(cash), xCash + 22, cy + 63, 16f, 0xFF5CC8F0, true);
      }
    }
  }

  // ── Grade genérica (itens com tooltip nativo) ────────────────────────────

  private void grade(GuiGraphics g, int x, int y, int w, int h, String cab, String sub) {
    bt(g, cab, x, y, 12f, TXT);
    bt(g, sub, x, y + 16, 10f, MUT);
    // Columns that fit the width, at least 1, e.g. w 250 gives 254 / 50 = 5.
    int cel = 46, gap = 4, cols = Math.max(1, (w + gap) / (cel + gap));
    int gy = y + 34, areaH = h - 34;
    JsonArray itens = arr("meus");
    // Ceiling division, e.g. 12 items in 5 columns give 3 rows.
    linhasGrade = (itens.size() + cols - 1) / cols;
    linhasVisiveis = Math.max(1, (areaH + gap) / (cel + gap));
    // Re-clamped every frame so a shorter list never leaves the scroll past the end.
    rolagem = Mth.clamp(rolagem, 0, Math.max(0, linhasGrade - linhasVisiveis));
    // Stored in virtual units for `mouseScrolled`.
    gradeBox = new int[] {x, gy, w, areaH};
    // "loc" identifies the selected slot; -1 when none.
    int sel = pn.has("loc") ? pn.get("loc").getAsInt() : -1;
    if (itens.isEmpty()) {
      g.fill(x, gy, x + w, gy + 70, CARD);
      centro(g, ativo("forja") ? "Você não tem armas nem armaduras." : "Seu inventário está vazio.",
          x + w / 2, gy + 28, 12f, MUT, false);
      return;
    }
    // Skips whole rows above the scroll position.
    int inicio = rolagem * cols;
    for (int i = inicio; i < itens.size(); i++) {
      // Row relative to the visible window; the loop ends at the first row past it.
      int linha = i / cols - rolagem, col = i % cols;
      if (linha >= linhasVisiveis) break;
      int cx = x + col * (cel + gap), cy = gy + linha * (cel + gap);
      JsonObject c = itens.get(i).getAsJsonObject();
      int loc = c.get("loc").getAsInt();
      ItemStack it = item(c.get("item"));
      boolean selecionado = loc == sel;
      boolean hov = dentro(cx, cy, cel, cel);
      // Rarity from `InvCats.raridade` clamped to 0..4 for the colour stripe.
      int rar = Math.max(0, Math.min(4, InvCats.raridade(it)));
      g.fill(cx, cy, cx + cel, cy + cel, selecionado ? 0xFF2A1F0D : (hov ? CARD2 : CARD));
      g.fill(cx, cy + cel - 3, cx + cel, cy + cel, RAR_COR[rar]);
      if (selecionado) { LauncherBase.border(g, cx, cy, cel, cel, OURO); LauncherBase.border(g, cx + 1, cy + 1, cel - 2, cel - 2, OURO); }
      else if (hov) LauncherBase.border(g, cx, cy, cel, cel, 0xFF5F6B7A);
      itemGrande(g, it, cx + cel / 2, cy + cel / 2 - 1, 1.6f); // item grande na célula
      if (it.getCount() > 1) bt(g, String.valueOf(it.getCount()), cx + cel - 4 - btw(String.valueOf(it.getCount()), 10f), cy + cel - 15, 10f, TXT);
      // A positive level from `InvScreen.nivelForja` is shown as "+n" in the top-right corner.
      int nv = InvScreen.nivelForja(it);
      if (nv > 0) bt(g, "+" + nv, cx + cel - 4 - btw("+" + nv, 10f), cy + 3, 10f, OURO);
      if (c.get("onde").getAsString().equals("Equipado")) bt(g, "E", cx + 4, cy + 3, 9f, 0xFF8FA0B4);
      // Clicking a cell sends action 200 with its slot "loc".
      hit(cx, cy, cel, cel, 200, loc);
      if (hov) dica = it;
    }
    // Barra de rolagem quando tem mais itens escondidos
    if (linhasGrade > linhasVisiveis) {
      // The thumb is proportional with a minimum of 20. For example, a 500-high track with 10 of
      // 20 rows visible gives a 250 thumb, and scroll 5 of a maximum 10 places it 125 down.
      int bx = x + w - 4, bh = linhasVisiveis * (cel + gap);
      g.fill(bx, gy, bx + 3, gy + bh, LINE);
      int th = Math.max(20, bh * linhasVisiveis / linhasGrade);
      int ty2 = gy + (bh - th) * rolagem / Math.max(1, linhasGrade - linhasVisiveis);
      g.fill(bx, ty2, bx + 3, ty2 + th, MUT);
    }
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double sx, double sy) {
    if (gradeBox != null) {
      // Truncated to virtual units and tested against the grid box from the last frame.
      int vx = (int) ((mx - ox) / scale), vy = (int) ((my - oy) / scale);
      if (vx >= gradeBox[0] && vy >= gradeBox[1]
          && vx < gradeBox[0] + gradeBox[2] && vy < gradeBox[1] + gradeBox[3]) {
        // A positive wheel delta scrolls up by one row; the event is consumed.
        rolagem = Mth.clamp(rolagem - (int) Math.signum(sy), 0, Math.max(0, linhasGrade - linhasVisiveis));
        return true;
      }
    }
    return super.mouseScrolled(mx, my, sx, sy);
  }

  // ── Helpers visuais ──────────────────────────────────────────────────────

  /** Caveira do TAB em tamanho livre. */
  private void caveira(GuiGraphics g, int x, int y, int tam) {
    // Blending is on only for this blit so the texture's transparency is honoured.
    RenderSystem.enableBlend();
    g.blit(CAVEIRA, x, y, tam, tam, 0f, 0f, 64, 64, 64, 64);
    RenderSystem.disableBlend();
  }

  private void cabeca(GuiGraphics g, String nome, int x, int y, int tam) {
    Minecraft mc = Minecraft.getInstance();
    ClientPacketListener c = mc.getConnection();
    // Looks the name up in the connection's player list; without a match a plain square is drawn
    // instead of a face.
    PlayerInfo i = c == null ? null : c.getPlayerInfo(nome);
    if (i == null) { g.fill(x, y, x + tam, y + tam, 0xFF3A4B6B); return; }
    PlayerFaceRenderer.draw(g, i.getSkin(), x, y, tam);
  }

  /** Botão GRANDE: trava animada, só libera segurando 1,5s. */
  private void botaoHold(GuiGraphics g, int x, int y, int w, int h, String txt, boolean ok,
      int fundo, int letra) {
    // Disabled buttons never show hover.
    boolean hov = ok && dentro(x, y, w, h);
    // The held button is recognised by its virtual x and y matching the stored hit rectangle.
    boolean segurando = ok && holding && holdBox != null && holdBox[0] == x && holdBox[1] == y;
    // Progress from 0 to 1 while held, -1 when not held.
    float pr = segurando ? Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS) : -1f;
    // `UiPadrao.face` draws the button and returns the y used to centre the label.
    int faixa = UiPadrao.face(g, x, y, w, h, fundo, hov, ok, segurando, pr);
    centro(g, cortarT(txt, 15f, w - 20), x + w / 2, faixa + h / 2 - 7, 15f,
        UiPadrao.corTexto(fundo, ok), true);
    // Only enabled buttons register a hit, with action 300, so clicks on a disabled one do
    // nothing.
    if (ok) { hits.add(new int[] {x, y, w, h, 300, 0}); hitTxt.add(null); }
  }

  private void tickHold() {
    if (!holding || holdBox == null) return;
    // Once 1.5 s have passed the hold ends, a sound plays and action 300 is sent once, since
    // `holdBox` is cleared.
    if (Util.getMillis() - holdStart >= HOLD_MS) {
      holding = false;
      holdBox = null;
      LauncherBase.play(SoundEvents.ANVIL_USE, 1.2f, .5f);
      PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, 0, 300));
    }
  }

  @Override
  public boolean mouseClicked(double mx, double my, int btn) {
    // Widgets (the edit boxes) get the click first.
    if (super.mouseClicked(mx, my, btn)) return true;
    if (btn != 0) return false;
    // Any left click they did not take removes focus from both fields.
    busca.setFocused(false);
    preco.setFocused(false);
    // Screen to virtual by truncation, matching the rectangles stored during render.
    int vx = (int) ((mx - ox) / scale), vy = (int) ((my - oy) / scale);
    // Walks backwards so rectangles drawn later, and so on top, win.
    for (int i = hits.size() - 1; i >= 0; i--) {
      int[] h = hits.get(i);
      if (vx < h[0] || vy < h[1] || vx >= h[0] + h[2] || vy >= h[1] + h[3]) continue;
      if (h[4] == 300) { // botão de segurar: só conta se segurar os 1,5s
        holding = true;
        holdStart = Util.getMillis();
        // Keeps the hit rectangle so `botaoHold` can tell which button is held.
        holdBox = h;
        return true;
      }
      // Text-bearing hits first send the text with a "texto:" prefix, then the action packet.
      String txt = hitTxt.get(i);
      if (txt != null)
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("texto:" + txt, 0, 0));
      if ((h[4] == 405 || h[4] == 406) && ativo("cacador"))
        preco.setFocused(false); // atalho de valor ou ZERAR tira o foco do campo de valor
      // Sends (menu key, value, action) from the hit entry.
      PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, h[5], h[4]));
      LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, .4f);
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseReleased(double mx, double my, int btn) {
    // Releasing early cancels. Releasing later leaves the flag set, so the next `tickHold` still
    // fires.
    if (holding && Util.getMillis() - holdStart < HOLD_MS) { holding = false; holdBox = null; }
    return super.mouseReleased(mx, my, btn);
  }

  /**
   * Plain hit with no text; a null is added to keep `hitTxt` aligned with `hits`.
   */
  private void hit(int x, int y, int w, int h, int acao, int valor) {
    hits.add(new int[] {x, y, w, h, acao, valor});
    hitTxt.add(null);
  }

  private void hit(int x, int y, int w, int h, int acao, int valor, String txt) {
    hits.add(new int[] {x, y, w, h, acao, valor});
    hitTxt.add(txt);
  }

  /**
   * Half-open test on the frame's virtual mouse position.
   */
  private boolean dentro(int x, int y, int w, int h) {
    return vmx >= x && vmy >= y && vmx < x + w && vmy < y + h;
  }

  private void npc(GuiGraphics g, int mx, int my) {
    Minecraft mc = Minecraft.getInstance();
    // Nothing is drawn when the NPC id is negative, there is no level, or the entity is not
    // living.
    if (data.npcEntityId < 0 || mc.level == null) return;
    if (!(mc.level.getEntity(data.npcEntityId) instanceof LivingEntity npc)) return;
    // The NPC area spans from the left edge to the column, with the look target at its centre, 42%
    // down the screen.
    int area = colX - 12, meio = area / 2, ai = (int) (height * .42);
    int tam = (int) (height * .28);
    int[] suave = LanromexMenuScreen.softLook(mx, my, meio, ai, tam);
    boolean esc = mc.options.hideGui;
    // `hideGui` is forced on and `ClientUi.renderingNpc` set only for this render; the `finally`
    // block restores both even if rendering throws.
    mc.options.hideGui = true;
    ClientUi.renderingNpc = true;
    try {
      InventoryScreen.renderEntityInInventoryFollowsMouse(g, 0, 0, area,
          (int) (height * 0.8), (int) (height * 0.26), 0.0625f, suave[0], suave[1], npc);
    } finally {
      mc.options.hideGui = esc;
      ClientUi.renderingNpc = false;
    }
  }

  /** Item em tamanho grande, centrado no ponto. */
  private void itemGrande(GuiGraphics g, ItemStack s, int cx, int cy, float esc) {
    if (s.isEmpty()) return;
    var p = g.pose();
    p.pushPose();
    // A 16-pixel item at scale esc is shifted by 8 × esc so it centres on (cx, cy), e.g. 35.2
    // units at 4.4.
    p.translate(cx - 8 * esc, cy - 8 * esc, 0);
    p.scale(esc, esc, 1);
    if (!PetRender.item(g, s, 0, 0)) g.renderItem(s, 0, 0);
    p.popPose();
  }

  /** Texto de título. */
  private void tt(GuiGraphics g, String s, float x, float y, float cap, int cor, boolean sombra) {
    LauncherBase.ttS(g, s, x, y, cap, cor, sombra);
  }

  private int ttw(String s, float cap, boolean sombra) {
    return LauncherBase.ttwS(s, cap, sombra);
  }

  /** Texto comum dos painéis. */
  private void bt(GuiGraphics g, String s, float x, float y, float cap, int cor) {
    LauncherBase.btS(g, s, x, y, cap, cor);
  }

  private int btw(String s, float cap) {
    return LauncherBase.btwS(s, cap);
  }

  /**
   * The shadowed title font or the plain body font is chosen, and each is centred using its own
   * width.
   */
  private void centro(GuiGraphics g, String s, int cx, int y, float cap, int cor, boolean sombra) {
    if (sombra) tt(g, s, cx - ttw(s, cap, true) / 2f, y, cap, cor, true);
    else bt(g, s, cx - btw(s, cap) / 2f, y, cap, cor);
  }

  /**
   * Null or empty text draws nothing; otherwise each wrapped line is drawn `pulo` units below the
   * last.
   */
  private void wrap(GuiGraphics g, String s, int x, int y, float cap, int largura, int cor, int pulo) {
    if (s == null || s.isEmpty()) return;
    for (String l : LauncherBase.wrapS(s, cap, largura)) {
      bt(g, l, x, y, cap, cor);
      y += pulo;
    }
  }

  /**
   * Drops one character at a time until text plus "…" fits, keeping at least one character.
   */
  private String cortar(String s, float cap, int largura) {
    if (btw(s, cap) <= largura) return s;
    while (s.length() > 1 && btw(s + "…", cap) > largura) s = s.substring(0, s.length() - 1);
    return s + "…";
  }

  /**
   * Same trimming as `cortar`, but measured with the shadowed title font.
   */
  private String cortarT(String s, float cap, int largura) {
    if (ttw(s, cap, true) <= largura) return s;
    while (s.length() > 1 && ttw(s + "…", cap, true) > largura) s = s.substring(0, s.length() - 1);
    return s + "…";
  }

  /**
   * Strips formatting codes and turns underscores into spaces; a null result becomes an empty
   * string.
   */
  private static String limpo(String s) {
    String sem = ChatFormatting.stripFormatting(s);
    return sem == null ? "" : sem.replace('_', ' ');
  }

  /**
   * Brazilian grouping with dots, e.g. 1234567 → "1.234.567".
   */
  private static String money(long v) {
    return String.format(Locale.forLanguageTag("pt-BR"), "%,d", v);
  }

  /**
   * A missing or JSON-null key reads as 0; `bool` and `str` below default to false and "".
   */
  private int num(String k) {
    return pn.has(k) && !pn.get(k).isJsonNull() ? pn.get(k).getAsInt() : 0;
  }

  private boolean bool(String k) {
    return pn.has(k) && !pn.get(k).isJsonNull() && pn.get(k).getAsBoolean();
  }

  private String str(String k) {
    return pn.has(k) && !pn.get(k).isJsonNull() ? pn.get(k).getAsString() : "";
  }

  /**
   * A missing key or a non-array value gives a new empty array, so callers can loop without
   * checks.
   */
  private com.google.gson.JsonArray arr(String k) {
    return pn.has(k) && pn.get(k).isJsonArray() ? pn.getAsJsonArray(k) : new com.google.gson.JsonArray();
  }

  /**
   * Null, JSON-null or no loaded level gives an empty stack; otherwise `MenuData.decode` builds it
   * with the level's registries.
   */
  private static ItemStack item(com.google.gson.JsonElement e) {
    Minecraft mc = Minecraft.getInstance();
    if (e == null || e.isJsonNull() || mc.level == null) return ItemStack.EMPTY;
    return MenuData.decode(mc.level.registryAccess(), e);
  }

  @Override
  public boolean keyPressed(int key, int sc, int mod) {
    // `UiPadrao.teclaFechar` gets first say on the key; if it returns true the key is consumed.
    if (UiPadrao.teclaFechar(this, key, sc)) return true;
    return super.keyPressed(key, sc, mod);
  }
}
