package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonElement;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tela genérica de menu de lista que renderiza qualquer {@link MenuData}: cabeçalho, lista de
 * entradas com ícone e scroll, painel de detalhe do selecionado (textos, slots e botões). Os
 * itens vêm do servidor e são decodificados com o registro do cliente.
 * Cada clique de botão volta ao servidor como uma ação.
 */
public class LanromexMenuScreen extends Screen {

    /**
     * 22px of row content plus a 2px gap.
     */
    private static final int ROW_H = 24;
    private static final int TEXT = 0xFFE6ECF2;
    private static final int MUTED = 0xFFA9B6C3;
    private static final int LINE = 0x38A9C3DD;

    private MenuData data;
    private final List<ItemStack> icons = new ArrayList<>();
    private final List<List<ItemStack>> slots = new ArrayList<>();

    private int selected;
    private int scroll;
    private int panelX, panelW, listY, visibleRows, buttonsY;
    private int buttonH = 16;
    // botões da seleção atual, prontos após o render: x, w, id
    private final List<int[]> buttonBoxes = new ArrayList<>();
    private boolean opened;

    public LanromexMenuScreen(MenuData data) {
        super(Component.literal(data.name));
        update(data);
    }

    /** Já está mostrando este menu? */
    boolean sameMenu(MenuData incoming) {
        // Menus are compared by key only, so a new packet for the same key counts as the same
        // menu.
        return data != null && data.key.equals(incoming.key);
    }

    /** Aplica um pacote novo, preservando a seleção. Decodifica os ícones do registry do cliente. */
    void update(MenuData incoming) {
        // Read before `data` is replaced, so the old selection can be carried over to the new
        // packet.
        int keep = selected;
        this.data = incoming;
        icons.clear();
        slots.clear();
        Minecraft mc = Minecraft.getInstance();
        for (MenuData.Entry e : incoming.entries) {
            // With no level loaded there is no registry to decode with, so every icon becomes
            // EMPTY. There is still exactly one icon per entry, so `icons` stays aligned with
            // `entries`.
            icons.add(mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), e.icon));
            List<ItemStack> s = new ArrayList<>();
            for (JsonElement el : e.slots) {
                ItemStack st = mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), el);
                // Empty stacks are dropped, so an index into a slot list is not necessarily the
                // index in `e.slots`.
                if (!st.isEmpty()) {
                    s.add(st);
                }
            }
            slots.add(s);
        }
        // The selection keeps its index across updates and is clamped into the new list. An empty
        // list leaves 0, which is why rendering checks `entries.isEmpty()` before using
        // `selected`.
        selected = incoming.entries.isEmpty() ? 0 : Mth.clamp(keep, 0, incoming.entries.size() - 1);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float delta) {
        // Blur da cena do mundo.
        renderBlurredBackground(delta);

        // Escurecimento em gradiente e, a partir de 140px antes do painel, uma faixa que escurece
        // progressivamente em direção à borda direita.
        g.fillGradient(0, 0, width, height, 0xC8101C2C, 0xF0060A12);
        int fadeStart = Math.max(0, panelX - 140);
        for (int x = fadeStart; x < width; x += 2) {
            // Alpha ramps linearly from 0 to 0x90 over 160px and then stays flat. For example,
            // 80px in gives 0x48.
            int alpha = (int) (0x90 * Math.min(1f, (x - fadeStart) / 160f));
            g.fill(x, 0, x + 2, height, (alpha << 24) | 0x05080D);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        // O painel cresce com a tela: pede ~42% da largura, limitado a [230, 320], e gruda na
        // borda direita. Tudo abaixo deriva de panelX/panelW, então redimensiona sozinho.
        panelW = Mth.clamp((int) (width * 0.42), 230, 320);
        panelX = width - panelW - 14;

        renderBackground(g, mx, my, delta);
        // O NPC vive na região escura à esquerda do painel; sem ela (tela muito estreita) o NPC
        // e o cabeçalho somem.
        boolean showNpc = panelX > 150;
        if (showNpc) {
            renderNpc(g, mx, my);
        }
        renderHeader(g, showNpc ? 18 : panelX, showNpc);

        // seção (título + barra de acento)
        final int h1 = 18;
        g.drawString(font, Component.literal(data.section).withStyle(ChatFormatting.BOLD), panelX, h1, 0xFFFFFFFF, false);
        int stW = font.width(Component.literal(data.section).withStyle(ChatFormatting.BOLD));
        // Accent colors arrive as RGB, so full opacity is ORed in.
        g.fill(panelX, h1 + 11, panelX + stW, h1 + 13, 0xFF000000 | data.accent);
        if (!data.headerRight.isEmpty()) {
            MutableComponent r = Component.literal(data.headerRight).withStyle(ChatFormatting.BOLD);
            g.drawString(font, r, panelX + panelW - font.width(r), h1, 0xFF000000 | data.headerRightColor, false);
        }
        g.fill(panelX, h1 + 14, panelX + panelW, h1 + 15, LINE);

        listY = h1 + 20;
        int listExtent = (int) (height * 0.5); // a lista ocupa no máximo 50% da altura da tela
        // At least one row even with no entries, so the scroll and rowAt arithmetic never sees
        // zero. For example, height 240 gives 120 / 24 = 5 rows.
        visibleRows = Math.max(1, Math.min(data.entries.size(), listExtent / ROW_H));
        scroll = Mth.clamp(scroll, 0, Math.max(0, data.entries.size() - visibleRows));

        for (int i = 0; i < visibleRows && i + scroll < data.entries.size(); i++) {
            int idx = i + scroll;
            renderRow(g, data.entries.get(idx), idx, listY + i * ROW_H, mx, my);
        }

        // barra de scroll
        if (data.entries.size() > visibleRows) {
            int trackH = visibleRows * ROW_H - 2;
            // The thumb is proportional to the visible fraction, with a minimum of 10px. For
            // example, 5 of 20 rows gives trackH 118 and thumb 29.
            int thumb = Math.max(10, trackH * visibleRows / data.entries.size());
            // The thumb moves over the free track (118 - 29 = 89px) in proportion to scroll /
            // maxScroll. The max(1, …) only protects the division.
            int ty = listY + (trackH - thumb) * scroll / Math.max(1, data.entries.size() - visibleRows);
            g.fill(panelX + panelW + 3, listY, panelX + panelW + 4, listY + trackH, LINE);
            g.fill(panelX + panelW + 3, ty, panelX + panelW + 4, ty + thumb, 0xFF000000 | data.accent);
        }

        int detailY = listY + visibleRows * ROW_H + 6;
        if (!data.entries.isEmpty()) {
            renderDetail(g, data.entries.get(selected), selected, detailY, mx, my);
        }

        UiPadrao.rodapeTela(g, data.hints, width, height);
    }

    /** Desenha o NPC do menu usando o renderizador de inventário vanilla (olha o mouse). */
    private void renderNpc(GuiGraphics g, int mx, int my) {
        Minecraft mc = Minecraft.getInstance();
        if (data.npcEntityId < 0 || mc.level == null) {
            return;
        }
        if (!(mc.level.getEntity(data.npcEntityId) instanceof LivingEntity avatar)) {
            return;
        }
        int cx = panelX / 2;
        // Escala pela altura da tela.
        int size = (int) (height * 0.3);
        int top = (int) (height * 0.12);
        int bottom = height - 10;
        int avatarY = (top + bottom) / 2;
        // Olhar suave: o alvo do olhar acompanha o mouse só em parte, a partir do centro da
        // faixa do NPC.
        int eyeXAim = (panelX - 10) / 2;
        int eyeYAim = height / 2;
        int bodyYAim = (int) (height * 0.34);
        int[] aim = softLook(mx, my, eyeXAim, eyeYAim, bodyYAim);
        // Esconde a HUD enquanto o NPC é desenhado e restaura o valor anterior em seguida.
        boolean hud = mc.options.hideGui;
        mc.options.hideGui = true;
        // Sinaliza ao resto do cliente que o NPC está sendo desenhado.
        ClientUi.renderingNpc = true;
        try {
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    g, 0, 0, panelX - 10, height, size, 0.0625F, aim[0], aim[1], avatar);
        } finally {
            mc.options.hideGui = hud;
            ClientUi.renderingNpc = false;
        }
    }

    /** Deslocamento "soft" do olhar: corre só uma fração da distância mouse→posição-de-repouso, a
     *  mesma forma pros eixos, com teto diferente. */
    static int[] softLook(int mx, int my, int centerX, int centerY, int bodyY) {
        // Only a quarter of the mouse offset is applied. For example, the mouse 150px right of
        // center moves the aim 37px, capped at ±55.
        int xx = Mth.clamp((int) ((mx - centerX) * 0.25F), -55, 55);
        // The vertical offset is measured from the body height but applied to the eye center, with
        // an asymmetric cap of 18 up and 22 down.
        int yy = Mth.clamp((int) ((my - bodyY) * 0.25F), -18, 22);
        return new int[]{centerX + xx, centerY + yy};
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the flag keeps the opening sound to the first time
        // only.
        if (!opened) {
            opened = true;
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_IN, 1.2f, 0.5f));
        }
    }

    // --------- seções ---------

    /** Tag na cor de acento, nome grande e subtítulo. */
    private void renderHeader(GuiGraphics g, int x, boolean tall) {
        if (!tall) {
            return; // em tela estreita o cabeçalho não aparece
        }
        g.drawString(font, Component.literal(data.tag).withStyle(ChatFormatting.BOLD), x, 18, 0xFF000000 | data.accent, false);
        // Nome em escala 2×
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translate before scale, so the text is anchored at (x, 30) in screen pixels rather than
        // at scaled coordinates.
        pose.translate(x, 30, 0);
        pose.scale(2.0f, 2.0f, 1f);
        g.drawString(font, Component.literal(data.name).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFFFFFF, true);
        pose.popPose();
        g.drawString(font, data.subtitle, x, 52, MUTED, false);
    }

    /** Uma entrada: ícone, título, subtítulo menor, e o texto da direita com a cor própria. */
    private void renderRow(GuiGraphics g, MenuData.Entry e, int i, int y, int mx, int my) {
        boolean sel = i == selected;
        // Hover stops 2px short of ROW_H, so the gap between rows belongs to no row. rowAt does
        // not make that exclusion.
        boolean hov = mx >= panelX && mx < panelX + panelW && my >= y && my < y + ROW_H - 2;

        // Only the accent's RGB is used; alpha is forced to 0x24 for a faint tint.
        int bg = sel ? (0x24000000 | (data.accent & 0xFFFFFF)) : (hov ? 0xC8161D26 : 0xB80E1319);
        g.fill(panelX, y, panelX + panelW, y + ROW_H - 2, bg);
        border(g, panelX, y, panelW, ROW_H - 2, sel ? (0xFF000000 | data.accent) : LINE);
        // barra da cor da entrada à esquerda
        g.fill(panelX + 1, y + 1, panelX + 3, y + ROW_H - 3, 0xFF000000 | e.color);

        // Guards against an index beyond the decoded icons.
        ItemStack icon = i < icons.size() ? icons.get(i) : ItemStack.EMPTY;
        if (!icon.isEmpty()) {
            g.renderItem(icon, panelX + 6, y + 3);
        }
        int tx = panelX + 26;
        int titleColor = e.dimmed ? 0xFF7D8894 : TEXT;
        g.drawString(font, Component.literal(e.title).withStyle(ChatFormatting.BOLD), tx, y + 3, titleColor, false);
        drawScaled(g, e.subtitle, tx, y + 13, 0.75f, e.dimmed ? 0xFF66717C : MUTED);

        if (!e.right.isEmpty()) {
            g.drawString(font, e.right, panelX + panelW - 6 - font.width(e.right), y + 7, 0xFF000000 | e.rightColor, false);
        }
    }

    /** Painel de detalhe do selecionado: texto, grade de slots e a fileira de botões. */
    private void renderDetail(GuiGraphics g, MenuData.Entry e, int i, int y, int mx, int my) {
        int x = panelX;
        int w = panelW;
        int bottom = height - 22;
        int h = bottom - y;
        if (h < 50) {
            return;
        }
        g.fill(x, y, x + w, bottom, 0xD8080B0F);
        border(g, x, y, w, h, 0x73000000 | (data.accent & 0xFFFFFF));

        int ty = y + 6;
        g.drawString(font, Component.literal("SELECIONADO").withStyle(ChatFormatting.BOLD), x + 6, ty, 0xFF000000 | data.accent, false);
        ty += 12;
        g.drawString(font, Component.literal(e.detailTitle).withStyle(ChatFormatting.BOLD), x + 6, ty, 0xFFFFFFFF, false);
        ty += 12;
        for (String line : e.detailLines) {
            for (FormattedCharSequence seq : font.split(Component.literal(line), w - 12)) {
                // Text stops 40px above the bottom so it cannot run into the button row.
                if (ty > bottom - 40) {
                    break;
                }
                g.drawString(font, seq, x + 6, ty, 0xFFB8C4D0, false);
                ty += 10;
            }
        }

        // grade de slots
        List<ItemStack> slotList = i < slots.size() ? slots.get(i) : List.of();
        ItemStack hovered = ItemStack.EMPTY;
        if (!slotList.isEmpty()) {
            ty += 2;
            // Slots sit on a 20px pitch (18px box + 2px gap). For example, w=230 gives 218 / 20 =
            // 10 columns.
            int cols = Math.max(1, (w - 12) / 20);
            for (int s = 0; s < slotList.size(); s++) {
                int sx = x + 6 + (s % cols) * 20;
                int syy = ty + (s / cols) * 20;
                // Slots that would overflow into the button area are not drawn, and so cannot be
                // hovered.
                if (syy > bottom - 40) {
                    break;
                }
                g.fill(sx, syy, sx + 18, syy + 18, 0x14FFFFFF);
                border(g, sx, syy, 18, 18, 0x40000000 | (LINE & 0xFFFFFF));
                g.renderItem(slotList.get(s), sx + 1, syy + 1);
                g.renderItemDecorations(font, slotList.get(s), sx + 1, syy + 1);
                if (mx >= sx && mx < sx + 18 && my >= syy && my < syy + 18) {
                    hovered = slotList.get(s);
                }
            }
        }

        // botões
        buttonBoxes.clear();
        buttonsY = bottom - buttonH - 6;
        int by = buttonsY;
        int bx = x + 6;
        int totalW = w - 12;
        int n = e.buttons.size();
        for (int bi = 0; bi < n; bi++) {
            MenuData.Button b = e.buttons.get(bi);
            // The primary button takes whatever the 70px secondaries and their 6px gaps leave. For
            // example, totalW 218 with n=3 gives 218 - 140 - 12 = 66. A lone button gets the full
            // width.
            int bw = b.primary
                    ? (n == 1 ? totalW : totalW - 70 * (n - 1) - 6 * (n - 1))
                    : 70;
            boolean bh = mx >= bx && mx < bx + bw && my >= by && my < by + buttonH;
            if (b.primary) {
                g.fill(bx, by, bx + bw, by + buttonH, bh ? 0xFFFFE08A : (0xFF000000 | data.accent));
            } else {
                if (bh) {
                    g.fill(bx, by, bx + bw, by + buttonH, 0x20FFFFFF);
                }
                border(g, bx, by, bw, buttonH, 0x80000000 | (LINE & 0xFFFFFF));
            }
            MutableComponent label = Component.literal(b.label).withStyle(ChatFormatting.BOLD);
            g.drawString(font, label, bx + (bw - font.width(label)) / 2, by + 4, b.primary ? 0xFF10151B : TEXT, false);
            // Boxes are rebuilt on every detail render and read by mouseClicked. Hit tests
            // therefore use the layout of the last frame drawn, and box[2] is the button index
            // within the selected entry.
            buttonBoxes.add(new int[]{bx, bw, bi});
            bx += bw + 6;
        }

        if (!hovered.isEmpty()) {
            g.renderTooltip(font, hovered, mx, my);
        }
        // tooltip do ícone da linha, se passar o mouse por cima (esquerda da lista)
        int hrow = rowAt(mx, my);
        // The slot tooltip wins. The icon tooltip only shows over the 24px icon column of a list
        // row.
        if (hovered.isEmpty() && hrow >= 0 && mx < panelX + 24) {
            ItemStack ico = icons.get(hrow);
            if (!ico.isEmpty()) {
                g.renderTooltip(font, ico, mx, my);
            }
        }
    }

    // --------- interação ---------

    private int rowAt(double mx, double my) {
        if (mx < panelX || mx >= panelX + panelW || my < listY) {
            return -1;
        }
        // A row is counted from the screen position and then shifted by scroll into an entry
        // index.
        int i = (int) ((my - listY) / ROW_H);
        if (i >= visibleRows) {
            return -1;
        }
        int idx = i + scroll;
        return idx < data.entries.size() ? idx : -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int row = rowAt(mx, my);
            if (row >= 0) {
                selected = row;
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.6f, 0.4f));
                return true;
            }
            if (my >= buttonsY && my < buttonsY + buttonH) {
                for (int[] box : buttonBoxes) {
                    if (mx >= box[0] && mx < box[0] + box[1]) {
                        // Only the menu key, the entry index and the button index travel to the
                        // server. The server has to resolve them against its own copy of the menu.
                        PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, selected, box[2]));
                        Minecraft.getInstance().getSoundManager().play(
                                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 0.5f));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Anything right of panelX counts, including the detail area, so the wheel scrolls the
        // list from there too.
        if (mx >= panelX) {
            // Uses signum so each wheel event moves exactly one row, whatever its magnitude. It
            // uses the same upper bound as render, so the last page can't be scrolled past.
            scroll = Mth.clamp(scroll - (int) Math.signum(sy), 0, Math.max(0, data.entries.size() - visibleRows));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    // --------- helpers ---------

    private static void border(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // The side strips skip the corner pixels, so translucent borders don't get doubled alpha
        // at the corners.
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Escala texto ainda mantendo a âncora em (x,y). */
    private void drawScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translating first keeps (x, y) in unscaled pixels; only the glyphs shrink.
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, false);
        pose.popPose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (UiPadrao.teclaFechar(this, keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
