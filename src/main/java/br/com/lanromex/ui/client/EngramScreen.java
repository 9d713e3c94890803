/*
 * Draws a full-screen menu of engram tiles in a single row and lets the player press and hold a
 * tile to open it. Each frame, render recomputes the layout and stores gridX, gridY and tile for
 * tileAt, then calls tickHold to advance the hold that mouseClicked started. Releasing the button
 * or moving off the tile cancels the hold. A hold that lasts HOLD_MS on a tile with a count above
 * zero sends a MenuAction to the server and plays the opening animation; with a count of zero or
 * less, the tile shakes and flashes red instead. A reward passed in through update is shown as a
 * card after the animation, until it is clicked or times out.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A caixa de engramas (cofre). Da pra segurar: pressionar um engrama sobe a barra por
 * 1,5s e, no fim, ele estoura numa animacao de abertura. Se o menu tiver NPC
 * (campo {@code npcEntityId}), renderiza ele na esquerda.
 */
public class EngramScreen extends Screen {

    /** quanto tempo segurando o mouse pra abrir. */
    private static final long HOLD_MS = 1500L;
    /** duracao da animacao de abertura. */
    private static final long ANIM_MS = 1400L;
    /** cor de texto apagado. */
    private static final int MUTED = 0xFFA9B6C3;

    /**
     * Current menu contents. Replaced by update and read on every render pass.
     */
    private MenuData data;
    /**
     * Decoded icons, kept parallel by index to data.entries.
     */
    private final List<ItemStack> icons = new ArrayList<>();

    /**
     * gridX, gridY and tile are written by render each frame and read by tileAt, so clicks use the
     * layout of the last drawn frame.
     */
    private int gridX, gridY, tile, gap = 6;
    /**
     * Index of the tile being held, or -1 when none; holdStart holds the millisecond time the
     * press began.
     */
    private int holding = -1;
    private long holdStart;
    /**
     * Last 250 ms step that played a chime. It is reset to 0 on each press, so the first tick
     * chime comes at step 1.
     */
    private int lastTickSound;

    /**
     * Index of the tile whose opening animation is running, or -1. While it is 0 or more, clicks
     * on tiles, the hover card and the reward card are all held back.
     */
    private int anim = -1;
    private long animStart;
    private int animColor;
    private ItemStack animIcon = ItemStack.EMPTY;

    /** tile que falhou (sem engrama) e o instante, pra animar o vermelho. */
    private int failIndex = -1;
    /**
     * The shake runs for 450 ms and the red overlay for 600 ms from this time.
     */
    private long failStart;

    /** recompensa a mostrar depois da abertura (vazio = nada). */
    private ItemStack reward = ItemStack.EMPTY;
    /**
     * A value of 0 means the card has not appeared yet. renderReward sets the time on its first
     * frame, so the 5 s timer starts when the card is visible, not when the data arrived.
     */
    private int rewardColor;
    private long rewardStart;

    /**
     * init runs again on every resize, so this flag keeps the opening sound to the first init
     * only.
     */
    private boolean opened;

    public EngramScreen(MenuData data) {
        super(Component.literal(data.name));
        update(data);
    }

    /**
     * Compares by key alone. Returns false before any data is set.
     */
    boolean sameMenu(MenuData data) {
        return this.data != null && this.data.key.equals(data.key);
    }

    /** atualiza o conteudo. */
    void update(MenuData data) {
        this.data = data;
        // Cleared and refilled with one stack per entry. When no level is loaded, each slot is
        // EMPTY, so the sizes still match.
        icons.clear();
        Minecraft mc = Minecraft.getInstance();
        for (MenuData.Entry e : data.entries) {
            icons.add(mc.level == null ? ItemStack.EMPTY
                    : MenuData.decode(mc.level.registryAccess(), e.icon));
        }
        // The reward is replaced only when the data carries one and a level exists; otherwise any
        // pending reward is kept. The mask drops alpha, and rewardStart is reset so the card
        // restarts its timer.
        if (data.reward != null && mc.level != null) {
            reward = MenuData.decode(mc.level.registryAccess(), data.reward);
            rewardColor = data.rewardColor & 0xFFFFFF;
            rewardStart = 0;
        }
    }

    @Override
    protected void init() {
        super.init();
        if (!opened) {
            opened = true;
            play(SoundEvents.UI_TOAST_IN, 1.2f, 0.5f);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float pt) {
        renderBlurredBackground(pt);
        g.fillGradient(0, 0, width, height, 0xC8101C2C, 0xF0060A12);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        renderBackground(g, mouseX, mouseY, pt);

        // The panel is 36% of the width, clamped to 220..300. At width 854: 307 is clamped to 300,
        // gridLeft = 534 > 200, so the grid goes right with the NPC on the left. At width 400:
        // 220, gridLeft = 160, so the grid is centred at cx = 90.
        int panelW = Mth.clamp((int) (width * 0.36), 220, 300);
        int gridLeft = width - panelW - 20;

        // layout: com espaco pro NPC = grade na direita + modelo na esquerda; sem espaco = grade centralizada
        boolean hasNpc = gridLeft > 200;
        int cx = hasNpc ? gridLeft : (width - panelW) / 2;

        if (hasNpc) {
            renderNpc(g, mouseX, mouseY, gridLeft);
        }

        // nome embaixo do modelo, alinhado a esquerda
        if (hasNpc) {
            // The name width is capped here at min(gridLeft-30, 260) and capped again at 230 in
            // renderName.
            renderName(g, Math.min(gridLeft - 30, 260));
        }

        LauncherBase.saldos(g, data.stats, width - 20, 8, 13f);

        int y = 40;
        g.drawString(font, Component.literal(data.gridTitle).withStyle(ChatFormatting.BOLD),
                cx, y, 0xFFFFFFFF, false);
        y += 12;
        g.fill(cx, y, cx + panelW, y + 1, 0x66FFFFFF);
        y += 6;
        for (FormattedCharSequence ln : font.split(Component.literal(data.gridSubtitle), panelW)) {
            g.drawString(font, ln, cx, y, 0xFFC9D0D6, false);
            y += 10;
        }
        y += 8;
        g.drawString(font, "SEUS ENGRAMAS", cx, y, 0xFFC9D0D6, false);
        g.drawString(font, data.headerRight, cx + panelW - font.width(data.headerRight), y,
                0xFFC9D0D6, false);
        y += 13;

        // n is at least 1, so an empty list does not divide by zero. Integer division drops the
        // remainder: panelW 300 with 4 entries gives (300-18)/4 = 70.
        int n = Math.max(1, data.entries.size());
        tile = (panelW - gap * (n - 1)) / n;
        gridX = cx;
        gridY = y;

        int hover = tileAt(mouseX, mouseY);
        for (int i = 0; i < data.entries.size(); i++) {
            renderTile(g, i, i == hover);
        }

        UiPadrao.rodapeTela(g, data.hints, width, height);

        // Runs after the tiles are drawn and can start anim this frame, in which case the card
        // below is skipped.
        tickHold(hover);
        // desenhado por ultimo = fica por cima: o card de detalhes / a abertura / a recompensa
        if (hover >= 0 && anim < 0) {
            renderCard(g, hover, mouseX, mouseY);
        }
        // The opening wins over the reward. The reward shows once renderOpening sets anim back to
        // -1.
        if (anim >= 0) {
            renderOpening(g);
        } else if (!reward.isEmpty()) {
            renderReward(g);
        }
    }

    /** tela cheia com o item ganho, que some depois de ficar um tempo na tela. */
    private void renderReward(GuiGraphics g) {
        if (rewardStart == 0) {
            rewardStart = Util.getMillis();
        }
        long el = Util.getMillis() - rewardStart;
        long hold = 5000L;
        // After 5000 ms the reward is cleared and nothing is drawn.
        if (el > hold) {
            reward = ItemStack.EMPTY;
            return;
        }

        // Ramps from 0 to 1 over the first 200 ms. It drives the backdrop alpha (0x90*fade) and a
        // 12 px upward slide of the card.
        float fade = Math.min(1f, el / 200f);
        g.pose().pushPose();
        // z 500 puts the card above tile counts (250), fail overlays (260) and the hover card
        // (400).
        g.pose().translate(0, 0, 500);

        g.fill(0, 0, width, height, ((int) (0x90 * fade) << 24) | 0x05080D);

        Component name = reward.getHoverName();
        // At least 200 wide, or wide enough for the name drawn at 1.5x plus 30 px.
        int cw = Math.max(200, font.width(name) * 3 / 2 + 30);
        int ch = 120;
        int bx = (width - cw) / 2;
        int by = (height - ch) / 2 + (int) ((1f - fade) * 12);

        g.fill(bx + 3, by + 4, bx + cw + 3, by + ch + 4, 0x66000000);
        g.fill(bx, by, bx + cw, by + 22, 0xFF000000 | darken(rewardColor, 0.72f));
        g.fill(bx, by + 21, bx + cw, by + 22, 0xFF000000 | rewardColor);

        MutableComponent head = Component.literal("VOCÊ RECEBEU").withStyle(ChatFormatting.BOLD);
        g.drawString(font, head, bx + (cw - font.width(head)) / 2, by + 7, 0xFFFFFFFF, true);

        g.fill(bx, by + 22, bx + cw, by + ch, 0xF00E1014);
        g.pose().pushPose();
        // The item at 3x is 48 px wide, so subtracting 24 centres it.
        g.pose().translate(bx + cw / 2f - 24, by + 28, 0);
        g.pose().scale(3f, 3f, 1);
        g.renderItem(reward, 0, 0);
        g.pose().popPose();

        g.pose().pushPose();
        // 0.75 is half of the 1.5 scale, which centres the scaled name.
        g.pose().translate(bx + cw / 2f - font.width(name) * 0.75f, by + 82, 0);
        g.pose().scale(1.5f, 1.5f, 1);
        g.drawString(font, name, 0, 0, 0xFF000000 | lighten(rewardColor), true);
        g.pose().popPose();

        String hint = "[Clique] Continuar";
        UiPadrao.rodapeNpc(g, List.of(hint), bx + (cw + UiPadrao.larguraNpc(List.of(hint))) / 2,
                by + ch - 15);
        // The bar shrinks from full width to zero over the hold time, showing the time left.
        g.fill(bx, by + ch - 2, bx + (int) (cw * (1f - el / (float) hold)), by + ch,
                0xFF000000 | rewardColor);
        g.pose().popPose();
    }

    /** largura da area do modelo (usada pra alinhar o nome embaixo dele). */
    private int npcAreaW = 200;

    /**
     * Returns without drawing when the id is negative, no level is loaded, or the entity is not a
     * LivingEntity.
     */
    private void renderNpc(GuiGraphics g, int mouseX, int mouseY, int gridLeft) {
        Minecraft mc = Minecraft.getInstance();
        if (data.npcEntityId < 0 || mc.level == null) {
            return;
        }
        if (!(mc.level.getEntity(data.npcEntityId) instanceof LivingEntity npc)) {
            return;
        }
        int areaW = gridLeft - 20;
        // Stored so that renderName, called right after, aligns with the model.
        npcAreaW = areaW;
        int npcCx = areaW / 2;
        int npcScale = (int) (height * 0.26);
        int npcBottom = (int) (height * 0.46);
        int[] look = LanromexMenuScreen.softLook(mouseX, mouseY, npcCx,
                npcBottom, (int) (height * 0.3));
        // esconde a gui enquanto renderiza o NPC, restaurando depois.
        boolean hide = mc.options.hideGui;
        // hideGui and renderingNpc are set only for the entity draw; the finally block restores
        // both even if the draw throws.
        mc.options.hideGui = true;
        ClientUi.renderingNpc = true;
        try {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, 0, 0, areaW,
                    (int) (height * 0.80), npcScale, 0.0625f,
                    look[0], look[1], npc);
        } finally {
            mc.options.hideGui = hide;
            ClientUi.renderingNpc = false;
        }
    }

    private void renderName(GuiGraphics g, int capW) {
        AbrigoScreen.nomeNpc(g, font, data, npcAreaW, height, Math.min(capW, 230));
    }

    private void renderTile(GuiGraphics g, int idx, boolean hover) {
        MenuData.Entry e = data.entries.get(idx);
        // Tiles step by tile+gap from gridX, plus a horizontal offset while this tile is shaking.
        int x = gridX + idx * (tile + gap) + failShake(idx);
        int y = gridY;
        boolean has = e.count > 0;
        int c = e.color & 0xFFFFFF;

        // nao tem o engrama: quase apagada (ainda assim clicavel, pra ver o que da pra ganhar).
        g.fill(x, y, x + tile, y + tile, has
                ? ((hover ? 0x70 : 0x48) << 24) | c : 0x0DFFFFFF);

        // avanco da barra de segurar
        if (idx == holding) {
            // Progress clamped to 1, filled upward from the bottom. With tile 70 and 750 ms held,
            // p = 0.5 and fillH = 35.
            float p = Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS);
            int fillH = (int) (tile * p);
            g.fill(x, y + tile - fillH, x + tile, y + tile, 0x90000000 | c);
        }

        border(g, x, y, tile, tile, has ? (0xFF000000 | c) : 0x2EFFFFFF);
        if (hover && has) {
            border(g, x - 1, y - 1, tile + 2, tile + 2, 0x80FFFFFF);
        }

        // icone desbotado quando nao tem
        ItemStack icon = idx < icons.size() ? icons.get(idx) : ItemStack.EMPTY;
        if (!icon.isEmpty()) {
            // Scales the 16 px item to tile-12 px and never below 1x. For example, tile 70 gives
            // 58/16 = 3.625.
            float s = Math.max(1f, (tile - 12) / 16f);
            g.pose().pushPose();
            g.pose().translate(x + tile / 2f - 8 * s, y + tile / 2f - 8 * s, 0);
            g.pose().scale(s, s, 1);
            g.renderItem(icon, 0, 0);
            g.pose().popPose();
            if (!has) {
                // Dark overlay fades the icon of an engram the player lacks.
                g.fill(x + 1, y + 1, x + tile - 1, y + tile - 1, 0x99101418);
            }
        }

        // contagem (so se tem)
        if (has) {
            String cnt = String.valueOf(e.count);
            g.pose().pushPose();
            // z 250 lifts the count above the rendered item.
            g.pose().translate(0, 0, 250);
            g.drawString(font, Component.literal(cnt).withStyle(ChatFormatting.BOLD),
                    x + tile - 3 - font.width(cnt) - 1, y + tile - 10, 0xFFFFFFFF, true);
            g.pose().popPose();
        }

        // por cima (tile, icone, contagem): o vermelho
        g.pose().pushPose();
        // z 260 keeps the red overlay above the count.
        g.pose().translate(0, 0, 260);
        renderFail(g, idx, x, y, tile, tile);
        g.pose().popPose();
    }

    /** card flutuante com os detalhes do engrama sob o cursor. */
    private void renderCard(GuiGraphics g, int idx, int mouseX, int mouseY) {
        // Detail lines are wrapped to 164 px, which is the card width minus its 8 px side padding.
        MenuData.Entry e = data.entries.get(idx);
        int cw = 180;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String l : e.detailLines) {
            lines.addAll(font.split(Component.literal(l), cw - 16));
        }

        int headH = 30;
        // 30 px for the count row, 10 per wrapped line, plus room for the warning and hold bar.
        // With 3 lines, bodyH is 80 and ch is 114.
        int bodyH = 30 + lines.size() * 10 + 8 + 12;
        int ch = headH + bodyH + 4;
        int cx = mouseX + 14;
        int cy = mouseY + 10;
        // Flips to the left of the cursor when the card would pass the right edge, then clamps it
        // vertically inside the screen.
        if (cx + cw > width - 4) {
            cx = mouseX - cw - 10;
        }
        if (cy + ch > height - 4) {
            cy = height - 4 - ch;
        }

        g.pose().pushPose();
        g.pose().translate(0, 0, 400);

        int c = e.color & 0xFFFFFF;
        g.fill(cx + 3, cy + 4, cx + cw + 3, cy + ch + 4, 0x66000000);
        g.fill(cx, cy, cx + cw, cy + headH, 0xFF000000 | darken(c, 0.72f));
        g.fill(cx, cy + headH - 1, cx + cw, cy + headH, 0xFF000000 | c);

        g.pose().pushPose();
        g.pose().translate(cx + 8, cy + 5, 0);
        g.pose().scale(1.25f, 1.25f, 1);
        g.drawString(font, Component.literal(e.title.toUpperCase()).withStyle(ChatFormatting.BOLD),
                0, 0, 0xFFFFFFFF, true);
        g.pose().popPose();

        g.drawString(font, e.rarity, cx + 8, cy + 19, 0xD9FFFFFF, false);

        // corpo
        int by = cy + headH;
        g.fill(cx, by, cx + cw, cy + ch, 0xF00E1014);

        // contagem em destaque
        g.pose().pushPose();
        g.pose().translate(cx + 8, by + 8, 0);
        g.pose().scale(2f, 2f, 1);
        String q = "x" + e.count;
        g.drawString(font, Component.literal(q).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFFFFFF,
                false);
        g.pose().popPose();
        // Doubled because the count text was drawn at scale 2.
        int qW = font.width(Component.literal(q).withStyle(ChatFormatting.BOLD)) * 2;
        g.drawString(font, "na conta", cx + 8 + qW + 5, by + 15, MUTED, false);

        int ly = by + 32;
        for (FormattedCharSequence ln : lines) {
            g.drawString(font, ln, cx + 8, ly, 0xFFC9D0D6, false);
            ly += 10;
        }

        if (e.count <= 0) {
            String warn = "Nenhum engrama na conta";
            g.drawString(font, warn, cx + cw - 8 - font.width(warn), cy + ch - 14, 0xFF7D8894,
                    false);
        }

        // progresso de segurar, na base
        if (idx == holding) {
            float p = Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS);
            g.fill(cx, cy + ch - 3, cx + (int) (cw * p), cy + ch, 0xFF000000 | c);
        }

        g.pose().popPose();
    }

    /**
     * Only one tile can be failing at a time; a new fail replaces the previous index and restarts
     * its timers.
     */
    private void fail(int idx) {
        failIndex = idx;
        failStart = Util.getMillis();
        play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.9f);
        play(SoundEvents.FIRE_EXTINGUISH, 1.6f, 0.35f);
    }

    /** treme o tile que falhou, amortecendo ate parar. */
    private int failShake(int idx) {
        if (idx != failIndex) {
            return 0;
        }
        // Four full sine cycles (8π) over 450 ms, with a 4 px amplitude that decays linearly. At p
        // = 0.0625: sin(π/2)·4·0.9375 = 3.75, which rounds to 4.
        float p = (Util.getMillis() - failStart) / 450f;
        if (p >= 1f) {
            return 0;
        }
        return (int) Math.round(Math.sin(p * Math.PI * 8) * 4 * (1f - p));
    }

    /** vermelho que some por um instante. */
    private void renderFail(GuiGraphics g, int idx, int x, int y, int w, int h) {
        if (idx != failIndex) {
            return;
        }
        // Alpha falls from 0x90 to 0 over 600 ms.
        float p = (Util.getMillis() - failStart) / 600f;
        if (p >= 1f) {
            return;
        }
        int a = (int) (0x90 * (1f - p));
        g.fill(x, y, x + w, y + h, (a << 24) | 0xD03030);
        border(g, x, y, w, h, 0xFFFF5050);
    }

    private void tickHold(int hover) {
        if (holding < 0) {
            return;
        }
        // The hold is dropped when the cursor leaves the held tile or an animation is running.
        if (hover != holding || anim >= 0) {
            holding = -1;
            return;
        }
        long el = Util.getMillis() - holdStart;
        // tick enquanto enche
        int step = (int) (el / 250);
        if (step > lastTickSound) {
            lastTickSound = step;
            play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f + step * 0.12f, 0.6f);
        }
        if (el >= HOLD_MS) {
            MenuData.Entry e = data.entries.get(holding);
            // A zero or negative count fails locally, with no animation and no packet.
            if (e.count <= 0) {
                // nao tem o engrama: treme (e da vermelho), sem animar nem enviar nada
                fail(holding);
                holding = -1;
                return;
            }
            anim = holding;
            animStart = Util.getMillis();
            animColor = e.color & 0xFFFFFF;
            // The copy keeps the animation's stack apart from the icons list, which update
            // rebuilds.
            animIcon = icons.get(holding).copy();
            // Sent once per completed hold, because holding is reset right after.
            PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, holding, 0));
            play(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.7f);
            holding = -1;
        }
    }

    /**
     * animacao de abertura: raios girando, aneis estourando pra fora, o icone gira e
     * cresce, e um flash no fim.
     */
    private void renderOpening(GuiGraphics g) {
        // Progress over 1400 ms. At the end, anim returns to -1 and the next frame may show the
        // reward.
        float p = (Util.getMillis() - animStart) / (float) ANIM_MS;
        if (p >= 1f) {
            anim = -1;
            return;
        }
        g.pose().pushPose();
        g.pose().translate(0, 0, 500);

        int cx = width / 2;
        int cy = height / 2;

        // fundo escurece
        float dim = Math.min(1f, p / 0.15f);
        // The backdrop darkens over the first 15% of the animation.
        g.fill(0, 0, width, height, ((int) (0xB0 * dim) << 24) | 0x05080D);

        // raios girando
        float rot = p * 220f;
        // 12 rays spaced 30° apart turn 220° in total. They reach 45% of the smaller screen side
        // by p = 0.625, stay fully opaque until p = 0.8, then fade out.
        int rays = 12;
        float len = Math.min(width, height) * 0.45f * Mth.clamp(p * 1.6f, 0f, 1f);
        int ra = (int) (0x90 * (p < 0.8f ? 1f : (1f - p) / 0.2f));
        for (int i = 0; i < rays; i++) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(rot + i * (360f / rays)));
            g.fill(0, -1, (int) len, 1, (ra << 24) | animColor);
            g.pose().popPose();
        }

        // aneis estourando
        for (int i = 0; i < 3; i++) {
            // Rings are staggered by 0.25 and each one is visible while rp is between 0 and 1.
            // Ring 0 spans p 0..0.556, and ring 2 spans p 0.278..0.833.
            float rp = p * 1.8f - i * 0.25f;
            if (rp <= 0 || rp >= 1) {
                continue;
            }
            int ring = (int) (20 + rp * Math.min(width, height) * 0.4f);
            int ra2 = (int) (0xC0 * (1f - rp));
            border(g, cx - ring, cy - ring, ring * 2, ring * 2, (ra2 << 24) | animColor);
        }

        // icone: gira e cresce ate 60% da animacao
        if (p < 0.82f && !animIcon.isEmpty()) {
            // Scale grows from 2.5 to 5 by p = 0.6, with a wobble that strengthens with p. The
            // rotation p²·900 speeds up over time.
            float grow = 2.5f + 2.5f * Mth.clamp(p / 0.6f, 0f, 1f) + 0.4f * Mth.sin(p * 40f) * p;
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(p * p * 900f));
            g.pose().scale(grow, grow, 1);
            g.fill(-12, -12, 12, 12, 0x40000000 | animColor);
            g.renderItem(animIcon, -8, -8);
            g.pose().popPose();
        }

        // flash claro nos ultimos 22%
        if (p >= 0.78f) {
            // The flash rises from p 0.78 to 0.84, then falls back to 0 at p = 1.
            float flash = p < 0.84f ? (p - 0.78f) / 0.06f : 1f - (p - 0.84f) / 0.16f;
            int fa = (int) (0xE0 * Mth.clamp(flash, 0f, 1f));
            g.fill(0, 0, width, height, (fa << 24) | lighten(animColor));
        }

        g.pose().popPose();
    }

    /**
     * Returns -1 outside the row or over a gap. With gridX 534, tile 70 and gap 6: x = 610 gives i
     * = 1 and rel = 0, so tile 1; x = 605 gives i = 0 and rel = 71 ≥ 70, so -1.
     */
    private int tileAt(double mouseX, double mouseY) {
        if (mouseY < gridY || mouseY >= gridY + tile || mouseX < gridX) {
            return -1;
        }
        int i = (int) ((mouseX - gridX) / (tile + gap));
        if (i >= data.entries.size()) {
            return -1;
        }
        double rel = mouseX - gridX - i * (tile + gap);
        return rel < tile ? i : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click while the reward is showing only dismisses it, so it cannot also start a hold.
        if (button == 0 && anim < 0 && !reward.isEmpty()) {
            reward = ItemStack.EMPTY;
            return true;
        }
        if (button == 0 && anim < 0) {
            int hover = tileAt(mouseX, mouseY);
            if (hover >= 0) {
                // Tiles with no engram can still be held; the outcome is decided in tickHold.
                holding = hover;
                holdStart = Util.getMillis();
                lastTickSound = 0;
                play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 0.6f);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Releasing before HOLD_MS ends the hold without opening.
            holding = -1;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private static void play(SoundEvent s, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(s, volume, pitch));
    }

    /**
     * Scales each channel by k and drops alpha; callers add 0xFF000000 themselves.
     */
    private static int darken(int c, float k) {
        return ((int) (((c >> 16) & 0xFF) * k) << 16) | ((int) (((c >> 8) & 0xFF) * k) << 8)
                | (int) ((c & 0xFF) * k);
    }

    /**
     * Moves each channel halfway to 255, so 0x204080 becomes 0x8F9FBF.
     */
    private static int lighten(int c) {
        return ((((c >> 16) & 0xFF) + 255) / 2 << 16) | ((((c >> 8) & 0xFF) + 255) / 2 << 8)
                | ((((c) & 0xFF) + 255) / 2);
    }

    /**
     * The side strips skip the corner pixels so translucent colors are not painted twice there.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // If this call returns true, the key is consumed before the default handling.
        if (UiPadrao.teclaFechar(this, keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
