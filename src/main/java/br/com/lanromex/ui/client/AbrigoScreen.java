/*
 * Draws a full-screen NPC menu from a MenuData sent by the server. When the screen is wide enough,
 * the NPC model and name appear on the left. A scrollable column of entry cards sits in the
 * middle, optionally under a map with markers, and a detail panel shows the selected entry's
 * lines, item slots, optional text box and buttons. update decodes each entry's icon and slots
 * into lists indexed like data.entries, while render recomputes the layout every frame and refills
 * the hit areas in botoes and pontos that mouseClicked reads afterwards. Clicks, markers and
 * double-clicks lead into selecionar and acionar, which open the text box, start a hold checked by
 * tickHold on each render, or send a MenuAction at once.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Telas dos NPCs do abrigo (layouts mural, armario e rotas): NPC à esquerda, lista de cartões
 * (com o mapa e os marcadores quando o menu traz um) e o painel do selecionado com as linhas
 * "rótulo|valor", os slots e os botões. Como na LanromexMenuScreen, cada botão volta ao servidor
 * como MenuAction(chave, entrada, botão); botão com {@code hold} (ou menu {@code hold}) pede segurar
 * 1,5s, e botão com {@code input} pede um texto antes (enviado como "texto:").
 */
public class AbrigoScreen extends Screen {

    /**
     * Hold duration: tickHold sends the action once this much time has passed since holdStart, and
     * the detail panel fills the held button in proportion to it.
     */
    private static final long HOLD_MS = 1500L;
    /**
     * CARD_H is the vertical pitch of one card: 28 px are drawn and 2 px are left as a gap to the
     * next card.
     */
    private static final int TEXT = 0xFFE6ECF2, MUTED = 0xFFA9B6C3, LINE = 0x38A9C3DD, CARD_H = 30;

    private MenuData data;
    /**
     * Decoded icons and slot stacks, one element per entry of data.entries, rebuilt by update;
     * card and detalhe check the index against their size before reading.
     */
    private final List<ItemStack> icons = new ArrayList<>();
    private final List<List<ItemStack>> slots = new ArrayList<>();
    /**
     * selected indexes data.entries, scroll is the first visible card, and visiveis is how many
     * cards fit; visiveis is recomputed each render and read by the click and scroll handlers.
     */
    private int selected, scroll, visiveis;
    /**
     * Layout values set during render and read by the mouse handlers, so input arriving before the
     * first frame sees zeros.
     */
    private int colX, listY, listX, listW;
    private final List<int[]> botoes = new ArrayList<>(); // x, y, w, h, índice do botão
    private final List<int[]> pontos = new ArrayList<>(); // x, y, entrada dos marcadores clicáveis
    /**
     * holdBtn and inputBtn are -1 when no hold is running and no text box is open; ultimoCard and
     * ultimoClique remember the previous card click for double-click detection.
     */
    private int holdBtn = -1, inputBtn = -1, ultimoCard = -1;
    private long holdStart, ultimoClique;
    private EditBox caixa;
    /**
     * Keeps the opening sound to the first init, since init runs again on every resize.
     */
    private boolean opened;

    public AbrigoScreen(MenuData data) {
        super(Component.literal(data.name));
        update(data);
    }

    /**
     * Menus are compared by key only, so two MenuData with the same key count as the same menu
     * whatever their content.
     */
    boolean sameMenu(MenuData d) {
        return data != null && data.key.equals(d.key);
    }

    /** Conteúdo novo do servidor; mantém a seleção. */
    void update(MenuData d) {
        data = d;
        icons.clear();
        slots.clear();
        Minecraft mc = Minecraft.getInstance();
        for (MenuData.Entry e : d.entries) {
            // Without a loaded level, every icon and slot decodes as EMPTY.
            icons.add(mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), e.icon));
            List<ItemStack> s = new ArrayList<>();
            for (JsonElement el : e.slots) {
                ItemStack st = mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), el);
                // Empty stacks are dropped, so the slot grid is compacted and positions do not
                // match the original slot indexes.
                if (!st.isEmpty()) s.add(st);
            }
            slots.add(s);
        }
        // Keeps the previous selection but clamps it into the new range: with 5 entries, a
        // selected index of 7 becomes 4; with no entries it resets to 0 and detalhe is skipped.
        selected = d.entries.isEmpty() ? 0 : Mth.clamp(selected, 0, d.entries.size() - 1);
        // Any hold in progress is cancelled on every update, so a server refresh during the 1.5 s
        // interrupts it.
        holdBtn = -1;
    }

    @Override
    protected void init() {
        super.init();
        // Created at a placeholder position; detalhe moves and resizes it every frame before
        // drawing it.
        caixa = new EditBox(font, 0, 0, 100, 14, Component.literal("Texto"));
        caixa.setMaxLength(32);
        // Recreated on each init, so a resize loses the typed text but keeps the box visible if a
        // text prompt was open.
        caixa.visible = inputBtn >= 0;
        if (!opened) {
            opened = true;
            LauncherBase.play(SoundEvents.UI_TOAST_IN, 1.2f, 0.5f);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        renderBlurredBackground(pt);
        g.fillGradient(0, 0, width, height, 0xC8101C2C, 0xF0060A12);
    }

    // ---------------------------------------------------------------- estáticos usados por outras telas

    /** Nome do NPC (tag, nome e fala) embaixo do modelo, centrado na área 0..areaW. */
    static void nomeNpc(GuiGraphics g, Font font, MenuData d, int areaW, int height, int maxW) {
        // The quote is wrapped to maxW and cut to two lines; y moves up 10 px per line so the
        // whole block stays above the bottom strip.
        List<FormattedCharSequence> fala = d.quote.isEmpty() ? List.of() : font.split(Component.literal(d.quote), maxW);
        if (fala.size() > 2) fala = fala.subList(0, 2);
        int cx = areaW / 2, y = height - UiPadrao.FAIXA_H - 34 - fala.size() * 10;
        Component tag = Component.literal(d.tag).withStyle(ChatFormatting.BOLD);
        g.drawString(font, tag, cx - font.width(tag) / 2, y, 0xFF000000 | d.accent, true);
        Component nome = Component.literal(d.name).withStyle(ChatFormatting.BOLD);
        // The name is scaled to fit maxW, capped at 1.8: maxW 200 with a name 160 px wide gives
        // 1.25. Math.max(1, …) avoids dividing by zero on an empty name.
        float s = Math.min(1.8f, maxW / (float) Math.max(1, font.width(nome)));
        g.pose().pushPose();
        g.pose().translate(cx, y + 11, 0);
        g.pose().scale(s, s, 1f);
        g.drawString(font, nome, -font.width(nome) / 2, 0, 0xFFFFFFFF, true);
        g.pose().popPose();
        // Moves past the name by its scaled height (9 px times s) plus a gap.
        y += 14 + (int) (9 * s);
        for (FormattedCharSequence l : fala) {
            g.drawString(font, l, cx - font.width(l) / 2, y, MUTED, true);
            y += 10;
        }
    }

    /** Anel que pulsa (cresce e some) em volta de um ponto; cor RGB. */
    static void pulso(GuiGraphics g, int x, int y, int rgb) {
        // t runs from 0 to 1 over each 1.2 s cycle, so the radius grows from 4 to 16 while alpha
        // falls from 230 to 0; at 600 ms the radius is 10 and alpha is 115.
        float t = (Util.getMillis() % 1200L) / 1200f;
        UiPadrao.anelFino(g, x, y, 4f + t * 12f, ((int) ((1f - t) * 230) << 24) | (rgb & 0xFFFFFF));
    }

    // ---------------------------------------------------------------- desenho

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        // The column takes about two thirds of the width, between 320 and 560. At width 480 it
        // clamps to 320, so colX is 144, which is not above 170. That gives the narrow layout:
        // colX 8, colW 464, and no NPC.
        int colW = Mth.clamp((int) (width * 0.66), 320, 560);
        colX = width - colW - 16;
        boolean wide = colX > 170;
        if (!wide) { colX = 8; colW = width - 16; }
        if (wide) {
            renderNpc(g, mx, my);
            nomeNpc(g, font, data, colX - 12, height, Math.min(colX - 30, 230));
        }
        LauncherBase.saldos(g, data.stats, width - 16, 8, 13f);
        int accent = 0xFF000000 | data.accent;
        Component sec = Component.literal(data.section).withStyle(ChatFormatting.BOLD);
        g.drawString(font, sec, colX, 26, 0xFFFFFFFF, false);
        g.fill(colX, 37, colX + font.width(sec), 39, accent);
        if (!data.headerRight.isEmpty())
            g.drawString(font, data.headerRight, colX + colW - font.width(data.headerRight), 26, 0xFF000000 | data.headerRightColor, false);
        g.fill(colX, 40, colX + colW, 41, LINE);

        // bottom reserves the bottom strip, plus 12 more px when a footer line is shown.
        int bottom = height - UiPadrao.FAIXA_H - (data.footer.isEmpty() ? 4 : 16);
        listX = colX;
        // The card list takes 55% of the column minus an 8 px gap; colW 400 gives 392*55/100 =
        // 215.
        listW = (colW - 8) * 55 / 100;
        int top = 48;
        if (!data.gridTitle.isEmpty()) {
            g.drawString(font, Component.literal(data.gridTitle).withStyle(ChatFormatting.BOLD), listX, top, MUTED, false);
            top += 12;
        }
        pontos.clear();
        // The map is drawn only when mapArea has four values; its side is the smaller of the list
        // width and half the remaining height, centred over the list.
        if (!data.map.isEmpty() && data.mapArea != null && data.mapArea.length == 4) {
            int lado = Math.min(listW, (bottom - top) / 2);
            mapa(g, listX + (listW - lado) / 2, top, lado, mx, my);
            top += lado + 6;
        }
        listY = top;
        // At least one card is always laid out; 150 px of space gives 5. scroll is clamped so the
        // last page stays full.
        visiveis = Math.max(1, (bottom - top) / CARD_H);
        scroll = Mth.clamp(scroll, 0, Math.max(0, data.entries.size() - visiveis));
        for (int i = 0; i < visiveis && i + scroll < data.entries.size(); i++)
            card(g, i + scroll, listX, listY + i * CARD_H, listW, mx, my);

        int sideX = listX + listW + 8;
        // The detail panel always starts at y 48, regardless of the grid title or map offsetting
        // the list.
        if (!data.entries.isEmpty()) detalhe(g, sideX, 48, colX + colW - sideX, bottom - 48, mx, my);
        if (!data.footer.isEmpty()) g.drawString(font, font.plainSubstrByWidth(data.footer, colW), colX, bottom + 4, MUTED, false);
        UiPadrao.rodapeTela(g, data.hints, width, height);
        // Hold completion is checked from render, so the action only fires while frames are being
        // drawn.
        tickHold();
    }

    /** Mapa do menu com os marcadores; os que levam a uma entrada são clicáveis. */
    private void mapa(GuiGraphics g, int x, int y, int lado, int mx, int my) {
        // tryParse yields null for an invalid location, and then only the map frame is drawn.
        ResourceLocation tex = ResourceLocation.tryParse(data.map);
        g.fill(x - 1, y - 1, x + lado + 1, y + lado + 1, 0xFF1B2633);
        if (tex != null) g.blit(tex, x, y, 0f, 0f, lado, lado, lado, lado);
        int[] a = data.mapArea;
        String dica = null;
        for (int i = 0; i < data.marks.size(); i++) {
            MenuData.Mark m = data.marks.get(i);
            // mapArea holds minX, minZ, maxX, maxZ and world coordinates map linearly: with
            // {0,0,200,200}, side 100 and mark x 50, px is x + 25. Math.max(1, …) guards a
            // zero-width area.
            int px = x + (int) ((m.x - a[0]) / (float) Math.max(1, a[2] - a[0]) * lado);
            int py = y + (int) ((m.z - a[1]) / (float) Math.max(1, a[3] - a[1]) * lado);
            // Marks that fall outside the area are neither drawn nor clickable.
            if (px < x || py < y || px > x + lado || py > y + lado) continue;
            boolean hov = Math.abs(mx - px) <= 6 && Math.abs(my - py) <= 6;
            // The pulsing ring marks the marker linked to the selected entry.
            if (m.entry == selected && m.entry >= 0) pulso(g, px, py, m.color);
            MarcadoresCliente.icone(g, new MarcadoresCliente.Marca("m" + i, m.name, m.tipo, m.x, 0, m.z, m.color),
                    px, py, hov ? 14 : 10, 1f);
            // Only markers linked to an entry become click targets; pontos was cleared before the
            // map was drawn.
            if (m.entry >= 0) pontos.add(new int[]{px, py, m.entry});
            if (hov) dica = m.name;
        }
        if (dica != null) g.renderTooltip(font, Component.literal(dica), mx, my);
    }

    /** Um cartão: barra da cor, ícone, título (+ selo), subtítulo, valor à direita, progresso e rodapé. */
    private void card(GuiGraphics g, int i, int x, int y, int w, int mx, int my) {
        MenuData.Entry e = data.entries.get(i);
        boolean sel = i == selected, hov = mx >= x && mx < x + w && my >= y && my < y + CARD_H - 2;
        g.fill(x, y, x + w, y + CARD_H - 2, sel ? 0x24000000 | (data.accent & 0xFFFFFF) : hov ? 0xC8161D26 : 0xB80E1319);
        g.renderOutline(x, y, w, CARD_H - 2, sel ? 0xFF000000 | data.accent : LINE);
        g.fill(x + 1, y + 1, x + 3, y + CARD_H - 3, 0xFF000000 | e.color);
        if (i < icons.size() && !icons.get(i).isEmpty()) g.renderItem(icons.get(i), x + 6, y + 6);
        int tx = x + 26, rw = font.width(e.right);
        // The title is truncated to leave room for the icon and the right-hand value.
        Component titulo = Component.literal(font.plainSubstrByWidth(e.title, w - 40 - rw)).withStyle(ChatFormatting.BOLD);
        g.drawString(font, titulo, tx, y + 4, e.dimmed ? 0xFF7D8894 : TEXT, false);
        if (!e.badge.isEmpty())
            g.drawString(font, e.badge, tx + font.width(titulo) + 4, y + 4, 0xFF000000 | data.accent, false);
        if (!e.right.isEmpty()) g.drawString(font, e.right, x + w - 5 - rw, y + 4, 0xFF000000 | e.rightColor, false);
        String pe = e.foot.isEmpty() ? e.rarity : e.foot;
        // Subtitle and foot are drawn at 0.75 scale, so the available width is divided by 0.75:
        // with w 200 and a foot 40 px wide, (200-36-30)/0.75 gives 178 units.
        escala(g, font.plainSubstrByWidth(e.subtitle, (int) ((w - 36 - font.width(pe) * 0.75f) / 0.75f)), tx, y + 16, MUTED);
        if (!pe.isEmpty()) escala(g, pe, x + w - 5 - (int) (font.width(pe) * 0.75f), y + 16, MUTED);
        if (e.progress >= 0) {
            g.fill(tx, y + CARD_H - 5, x + w - 5, y + CARD_H - 4, 0x30FFFFFF);
            // Progress is clamped to 0..100 and scales the bar: a 100 px bar at 40 fills 40 px. A
            // negative progress hides the bar entirely.
            g.fill(tx, y + CARD_H - 5, tx + (x + w - 5 - tx) * Mth.clamp(e.progress, 0, 100) / 100, y + CARD_H - 4, 0xFF000000 | e.color);
        }
        // Blocked entries are dimmed by a translucent overlay drawn after everything else on the
        // card.
        if (e.blocked) g.fill(x, y, x + w, y + CARD_H - 2, 0x50000000);
    }

    /** Painel do selecionado: rótulo, título, linhas, slots, campo de texto e botões. */
    private void detalhe(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        MenuData.Entry e = data.entries.get(selected);
        int bottom = y + h;
        g.fill(x, y, x + w, bottom, 0xD8080B0F);
        g.renderOutline(x, y, w, h, 0x73000000 | (data.accent & 0xFFFFFF));
        int ty = y + 6;
        String rotulo = data.sideLabel.isEmpty() ? "SELECIONADO" : data.sideLabel;
        g.drawString(font, Component.literal(rotulo).withStyle(ChatFormatting.BOLD), x + 6, ty, 0xFF000000 | data.accent, false);
        ty += 12;
        String titulo = e.detailTitle.isEmpty() ? e.title : e.detailTitle;
        g.drawString(font, Component.literal(font.plainSubstrByWidth(titulo, w - 12)).withStyle(ChatFormatting.BOLD), x + 6, ty, 0xFFFFFFFF, false);
        ty += 14;
        // Buttons are stacked up from the bottom at 20 px each, plus one row for an open text box;
        // lines and slots stop before reaching btTop.
        int btTop = bottom - 6 - e.buttons.size() * 20 - (inputBtn >= 0 ? 20 : 0);
        for (String line : e.detailLines) {
            // Lines that do not fit are dropped silently.
            if (ty > btTop - 12) break;
            int bar = line.indexOf('|');
            // "#" starts an accent heading, and "label|value" splits at the first bar with the
            // value right-aligned. Any other line wraps; because bar must be above 0, a line that
            // starts with "|" wraps as plain text.
            if (line.startsWith("#")) {
                ty += 3;
                g.drawString(font, Component.literal(line.substring(1)).withStyle(ChatFormatting.BOLD), x + 6, ty, 0xFF000000 | data.accent, false);
                ty += 11;
            } else if (bar > 0) {
                String v = line.substring(bar + 1);
                g.drawString(font, line.substring(0, bar), x + 6, ty, MUTED, false);
                g.drawString(font, v, x + w - 6 - font.width(v), ty, TEXT, false);
                ty += 11;
            } else {
                for (FormattedCharSequence seq : font.split(Component.literal(line), w - 12)) {
                    if (ty > btTop - 12) break;
                    g.drawString(font, seq, x + 6, ty, 0xFFB8C4D0, false);
                    ty += 10;
                }
            }
        }
        // Guards against a slot list shorter than the entry list.
        List<ItemStack> sl = selected < slots.size() ? slots.get(selected) : List.of();
        ItemStack dica = ItemStack.EMPTY;
        // Slots use 20 px cells in as many columns as fit: w 130 gives 118/20 = 5 columns, so slot
        // 7 lands in column 2, row 1.
        int cols = Math.max(1, (w - 12) / 20);
        for (int s = 0; s < sl.size(); s++) {
            int sx = x + 6 + s % cols * 20, sy = ty + 2 + s / cols * 20;
            // Stops at the first slot row that would overlap the buttons.
            if (sy + 18 > btTop) break;
            g.fill(sx, sy, sx + 18, sy + 18, 0x14FFFFFF);
            g.renderItem(sl.get(s), sx + 1, sy + 1);
            g.renderItemDecorations(font, sl.get(s), sx + 1, sy + 1);
            if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) dica = sl.get(s);
        }
        int by = btTop;
        if (inputBtn >= 0 && caixa != null) {
            caixa.setX(x + 6);
            caixa.setY(by);
            caixa.setWidth(w - 12);
            caixa.render(g, mx, my, 0f);
            by += 20;
        }
        // Rebuilt every frame, so clicks always match the buttons drawn last.
        botoes.clear();
        for (int b = 0; b < e.buttons.size(); b++, by += 20) {
            MenuData.Button bt = e.buttons.get(b);
            boolean hov = mx >= x + 6 && mx < x + w - 6 && my >= by && my < by + 16;
            // Primary buttons are filled grey when blocked, highlighted on hover, and accent
            // otherwise; secondary ones are transparent with a hover tint and an outline.
            int cor = bt.primary ? (e.blocked ? 0xFF4A4F55 : hov ? 0xFFFFE08A : 0xFF000000 | data.accent) : hov ? 0x20FFFFFF : 0;
            g.fill(x + 6, by, x + w - 6, by + 16, cor);
            if (!bt.primary) g.renderOutline(x + 6, by, w - 12, 16, 0x80A9C3DD);
            if (b == holdBtn) {
                // Hold progress from 0 to 1: 750 ms into the hold fills half the button.
                float p = Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS);
                g.fill(x + 6, by, x + 6 + (int) ((w - 12) * p), by + 16, 0x80FFFFFF);
            }
            String rot = segurar(bt) && !e.blocked ? "[SEGURE] " + bt.label : bt.label;
            Component c = Component.literal(font.plainSubstrByWidth(rot, w - 16)).withStyle(ChatFormatting.BOLD);
            g.drawString(font, c, x + (w - font.width(c)) / 2, by + 4, bt.primary ? 0xFF10151B : TEXT, false);
            botoes.add(new int[]{x + 6, by, w - 12, 16, b});
        }
        // The slot tooltip is drawn after the buttons so it stays on top.
        if (!dica.isEmpty()) g.renderTooltip(font, dica, mx, my);
    }

    /** NPC do menu à esquerda, olhando o mouse, sem HUD e sem nametag. */
    private void renderNpc(GuiGraphics g, int mx, int my) {
        Minecraft mc = Minecraft.getInstance();
        // Without an entity id or a loaded level, no model is drawn.
        if (data.npcEntityId < 0 || mc.level == null) return;
        if (!(mc.level.getEntity(data.npcEntityId) instanceof LivingEntity npc)) return;
        int areaW = colX - 12;
        int[] olhar = LanromexMenuScreen.softLook(mx, my, areaW / 2, (int) (height * 0.46), (int) (height * 0.30));
        boolean hud = mc.options.hideGui;
        // The HUD is hidden and renderingNpc raised only while the entity is drawn; finally
        // restores both even if rendering throws.
        mc.options.hideGui = true;
        ClientUi.renderingNpc = true;
        try {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, 0, 0, areaW, (int) (height * 0.70),
                    (int) (height * 0.24), 0.0625F, olhar[0], olhar[1], npc);
        } finally {
            mc.options.hideGui = hud;
            ClientUi.renderingNpc = false;
        }
    }

    /**
     * Draws text at 0.75 scale with its top-left corner at (x, y); callers convert widths by
     * dividing by 0.75.
     */
    private void escala(GuiGraphics g, String t, int x, int y, int cor) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, t, 0, 0, cor, false);
        g.pose().popPose();
    }

    // ---------------------------------------------------------------- ações

    private boolean segurar(MenuData.Button b) { return b.hold || data.hold; }

    private void enviar(int botao) {
        // Sends the selected entry index and button index together with data.key, which names the
        // menu.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, selected, botao));
    }

    /** Aciona um botão: bloqueado recusa; com texto pede o campo; com segurar começa o hold. */
    private void acionar(int b) {
        // Guards stale indexes, for example after an update shrank the entries or buttons.
        if (selected >= data.entries.size() || b >= data.entries.get(selected).buttons.size()) return;
        MenuData.Entry e = data.entries.get(selected);
        MenuData.Button bt = e.buttons.get(b);
        // A blocked entry refuses only primary buttons; secondary buttons still act.
        if (e.blocked && bt.primary) { LauncherBase.play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.8f, 0.6f); return; }
        LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 0.5f);
        // Text input takes precedence over holding: a button with both opens the box, and Enter
        // sends it without a hold.
        if (!bt.input.isEmpty()) {
            inputBtn = b;
            caixa.setValue("");
            caixa.setHint(Component.literal(bt.input));
            caixa.visible = true;
            setFocused(caixa);
            caixa.setFocused(true);
        } else if (segurar(bt)) {
            holdBtn = b;
            holdStart = Util.getMillis();
        } else {
            enviar(b);
        }
    }

    private void tickHold() {
        if (holdBtn < 0 || Util.getMillis() - holdStart < HOLD_MS) return;
        int b = holdBtn;
        // holdBtn is cleared before sending, so each hold sends its action exactly once.
        holdBtn = -1;
        LauncherBase.play(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.6f);
        enviar(b);
    }

    private void fecharCaixa() {
        inputBtn = -1;
        caixa.visible = false;
        caixa.setFocused(false);
        setFocused(null);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);
        // An open text box gets the click before anything else.
        if (inputBtn >= 0 && caixa.mouseClicked(mx, my, button)) return true;
        // Buttons are checked first, then map markers, then cards; the first hit wins.
        for (int[] b : botoes)
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) { acionar(b[4]); return true; }
        for (int[] p : pontos)
            if (Math.abs(mx - p[0]) <= 6 && Math.abs(my - p[1]) <= 6 && p[2] < data.entries.size()) { selecionar(p[2]); return true; }
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + visiveis * CARD_H) {
            // The card index comes from the click height: listY 60, a click at y 125 and scroll 3
            // give 65/30 = 2, then 5.
            int i = (int) ((my - listY) / CARD_H) + scroll;
            if (i < data.entries.size()) {
                // A double-click is a second click on the same card within 350 ms.
                boolean duplo = i == ultimoCard && Util.getMillis() - ultimoClique < 350;
                ultimoCard = i;
                ultimoClique = Util.getMillis();
                selecionar(i);
                if (duplo) { // 2 cliques: o botão principal
                    List<MenuData.Button> bs = data.entries.get(i).buttons;
                    // Searches from the last button, so the last primary button is the one
                    // activated.
                    for (int b = bs.size() - 1; b >= 0; b--) if (bs.get(b).primary) { acionar(b); break; }
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private void selecionar(int i) {
        // Changing the selection cancels any hold and closes the text box; clicking the already
        // selected entry keeps both.
        if (i != selected) { holdBtn = -1; if (inputBtn >= 0) fecharCaixa(); }
        selected = i;
        LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.6f, 0.4f);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releasing the left button before tickHold fires cancels the hold, so the action needs
        // the button held for the full 1.5 s.
        if (button == 0) holdBtn = -1; // soltou antes do fim: cancela
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (mx >= listX && mx < listX + listW) {
            // Moves one card per wheel event whatever its magnitude; a positive sy scrolls toward
            // the first entry.
            scroll = Mth.clamp(scroll - (int) Math.signum(sy), 0, Math.max(0, data.entries.size() - visiveis));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the text box is open it absorbs every key, so the close keys do not close the
        // screen.
        if (inputBtn >= 0) {
            if (keyCode == 256) { fecharCaixa(); return true; }                 // ESC: desiste do texto
            if (keyCode == 257 || keyCode == 335) {                             // Enter: envia texto + ação
                String t = caixa.getValue().trim();
                int b = inputBtn;
                fecharCaixa();
                // Blank text just closes the box. Otherwise two packets go out: first the text
                // under a "texto:" key with zeros, then the button's own action.
                if (!t.isEmpty()) {
                    PacketDistributor.sendToServer(new UiNetwork.MenuAction("texto:" + t, 0, 0));
                    enviar(b);
                }
                return true;
            }
            caixa.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        if (UiPadrao.teclaFechar(this, keyCode, scanCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Typed characters reach the box only while a text prompt is open.
        if (inputBtn >= 0) return caixa.charTyped(c, modifiers);
        return super.charTyped(c, modifiers);
    }
}
