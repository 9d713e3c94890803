/*
 * Shows a modal for choosing one of four classes, laid out on a virtual 1280×720 canvas that is
 * scaled uniformly and centred on the real screen. render draws the panel, the current class and
 * the cards inside that transform. hovered applies the inverse transform, so mouse hit-testing
 * matches the drawn cards. A click on a card or keys 1–4 go to escolher, which sends the server
 * command, stores the class locally, plays a click and closes. The IDS, NAMES and TITLE arrays are
 * parallel and share one index per card.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Tela para trocar de classe: envia {@code classe <id>} ao servidor e marca a classe atual;
 * a classe nova vale ao renascer.
 */
public final class ClassPickScreen extends Screen {

    private static final String[] IDS = {"fuzileiro", "medico", "engenheiro", "sniper"};
    private static final String[] NAMES = {"FUZILEIRO", "MÉDICO", "ENGENHEIRO", "SNIPER"};
    private static final String[] TITLE = {"Fuzileiro", "Médico", "Engenheiro", "Sniper"};

    private static final int TEXT = 0xFFE8EDF2, MUTED = 0xFF93A1B0, DIM = 0xFF5F6D7C, LINE = 0xFF2A313A, ACCENT = 0xFFFF5A1F;
    /**
     * The panel occupies 780×350 at canvas (250, 185), and BOX is the square card size.
     */
    private static final int PW = 780, PH = 350, BOX = 150;

    public ClassPickScreen() { super(Component.literal("Trocar de classe")); }

    /**
     * Fits 1280×720 without distortion. For example, 1920×1080 gives 1.5, while 1920×800 gives
     * min(1.5, 1.11) = 1.11.
     */
    private float scale() { return Math.min(width / 1280f, height / 720f); }
    /**
     * Offsets that centre the scaled canvas, leaving equal margins on both sides.
     */
    private float ox() { return (width - 1280 * scale()) / 2f; }
    private float oy() { return (height - 720 * scale()) / 2f; }
    /**
     * The gap is (720 - 600) / 3 = 40, so cards start at 280, 470, 660 and 850. The last one ends
     * at 1000, 30 px inside the panel's right edge at 1030.
     */
    private int boxX(int i) { return 250 + 30 + i * (BOX + (720 - 600) / 3); }
    private int boxY() { return 185 + 76; }

    private int hovered(double mx, double my) {
        // Undoes render's translate and scale to get canvas coordinates.
        float cx = (float) ((mx - ox()) / scale()), cy = (float) ((my - oy()) / scale());
        for (int i = 0; i < 4; i++) {
            if (cx >= boxX(i) && cx < boxX(i) + BOX && cy >= boxY() && cy < boxY() + BOX) return i;
        }
        return -1;
    }

    @Override
    public void renderBackground(GuiGraphics gg, int mx, int my, float dt) {
        // sem fundo padrão; o escurecimento é feito em render
    }

    @Override
    public void render(GuiGraphics gg, int mx, int my, float dt) {
        // Dims the whole screen here, in place of the default background.
        gg.fill(0, 0, width, height, 0x7305080C);
        PoseStack pm = gg.pose();
        pm.pushPose();
        pm.translate(ox(), oy(), 0);
        pm.scale(scale(), scale(), 1f);
        int px = 250, py = 185;
        gg.fill(px, py, px + PW, py + PH, 0xEB0A0F15);
        frame(gg, px, py, PW, PH, LINE);
        text(gg, "TROCAR DE CLASSE", px + 30, py + 26, 26, ACCENT, true);

        // classe atual do jogador, à direita
        int atual = 0; String cls = PlayerData.classe;
        // Falls back to index 0 when PlayerData.classe matches no id.
        for (int i = 0; i < 4; i++) if (IDS[i].equals(cls)) atual = i;
        String lbl = "Classe atual: ";
        // Right-aligns label plus title by starting at the right edge minus 30 minus both widths.
        text(gg, lbl, px + PW - 30 - (width(lbl, 12, false) + width(TITLE[atual], 12, true)), py + 34, 12, MUTED, false);
        text(gg, TITLE[atual], px + PW - 30 - width(TITLE[atual], 12, true), py + 34, 12, TEXT, true);

        gg.fill(px + 30, py + 62, px + PW - 30, py + 63, LINE);

        int hov = hovered(mx, my);
        ShopData sd = ShopData.get();
        for (int i = 0; i < 4; i++) {
            int bx = boxX(i), by = boxY();
            boolean isAtual = i == atual, isHov = i == hov;
            gg.fill(bx, by, bx + BOX, by + BOX,
                isHov ? 0x33FF5A1F : isAtual ? 0x1FFF5A1F : 0x0DFFFFFF);
            frame(gg, bx, by, BOX, BOX, isHov || isAtual ? ACCENT : LINE);
            text(gg, String.valueOf(i + 1), bx + 8, by + 6, 14, DIM, true);
            // Icons draw pure white when hovered or current, and in a dimmed tint otherwise.
            LauncherBase.ico(gg, "classe-" + IDS[i], bx + 35, by + 30, 80, isHov || isAtual ? 0xFFFFFFFF : 0xB3C9D2DB);

            if (isAtual) {
                float bw = width("ATUAL", 12, true) + 16;
                int bxL = (int) (bx + BOX / 2f - bw / 2f);
                // The "ATUAL" badge straddles the card's bottom edge, 9 px above and 9 px below.
                gg.fill(bxL, by + BOX - 9, (int) (bx + BOX / 2f + bw / 2f), by + BOX + 9, ACCENT);
                center(gg, "ATUAL", bx + BOX / 2f, by + BOX - 6, 12, 0xFFFFFFFF, true);
            }

            center(gg, NAMES[i], bx + BOX / 2f, by + BOX + 18, 16, isAtual ? ACCENT : TEXT, true);
            center(gg, "Arma principal", bx + BOX / 2f, by + BOX + 40, 10, DIM, false);
            // arma escolhida da classe (ou a primeira), com o nome da skin se houver
            String gun = gunName(sd, IDS[i]);
            center(gg, gun, bx + BOX / 2f, by + BOX + 53, 12, MUTED, false);
        }

        int fy = py + PH - 40;
        gg.fill(px + 30, fy, px + PW - 30, fy + 1, LINE);
        float fx = seg(gg, "Clique ou aperte ", px + 30, fy + 14, MUTED, false);
        fx = seg(gg, "1–4", fx, fy + 14, TEXT, true);
        seg(gg, " • a classe nova vale quando você renascer", fx, fy + 14, MUTED, false);
        String k = "M / ESC fecha";
        text(gg, k, px + PW - 30 - width(k, 12, true), fy + 14, 12, TEXT, true);

        pm.popPose();
    }

    /**
     * Prefers the class's equipped weapon from armasClasse, else the first weapon of that class in
     * shop order. It returns the equipped skin's name when one is mapped and found in sd.skins,
     * else the weapon name. It returns "" when the class has no weapons.
     */
    private static String gunName(ShopData sd, String classeId) {
        String armaEquipada = PlayerData.armasClasse.getOrDefault(classeId, "");
        ShopData.Arma primaria = null;
        ShopData.Arma escolhida = null;
        for (var a : sd.armas) {
            if (!classeId.equals(a.classeId)) continue;
            if (primaria == null) primaria = a;
            if (a.id.equals(armaEquipada)) escolhida = a;
        }
        var a = escolhida != null ? escolhida : primaria;
        if (a == null) return "";
        String skinId = PlayerData.skins.get(a.id);
        if (skinId != null) {
            for (var s : sd.skins) if (s.id.equals(skinId)) return s.nome;
        }
        return a.nome;
    }

    private void escolher(int idx) {
        ClientPacketListener c = Minecraft.getInstance().getConnection();
        // Without a connection nothing is sent, but the local class still changes.
        if (c != null) c.sendCommand("classe " + IDS[idx]);
        PlayerData.classe = IDS[idx];
        LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.5f);
        onClose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        int hov = hovered(mx, my);
        // Clicks outside every card fall through to the default screen handling.
        if (hov < 0) return super.mouseClicked(mx, my, btn);
        escolher(hov);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            // GLFW key codes for 1–4 are consecutive, so 1 maps to index 0 and 4 to index 3.
            escolher(key - GLFW.GLFW_KEY_1);
            return true;
        }
        // The class key closes the screen as well; ESC is left to the superclass.
        if (ClientUi.CLASS_KEY.matches(key, scan)) { onClose(); return true; }
        return super.keyPressed(key, scan, mod);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // === helpers de desenho ===
    private static void frame(GuiGraphics gg, int x, int y, int w, int h, int c2) {
        // The border is four 2 px fills. The side bars are inset by 2 so they do not overlap the
        // top and bottom bars.
        gg.fill(x, y, x + w, y + 2, c2);
        gg.fill(x, y + h - 2, x + w, y + h, c2);
        gg.fill(x, y + 2, x + 2, y + h - 2, c2);
        gg.fill(x + w - 2, y + 2, x + w, y + h - 2, c2);
    }

    private static Component comp(String s, boolean bold) {
        // Without the new fonts, bold is vanilla formatting. With them, bold and regular text use
        // the "titulo_bold" and "texto" font resources.
        if (!LauncherBase.newFont()) return bold ? Component.literal(s).withStyle(ChatFormatting.BOLD)
            : Component.literal(s);
        return Component.literal(s)
            .withStyle(Style.EMPTY.withFont(LauncherBase.rl(bold ? "titulo_bold" : "texto")));
    }

    private static float sc(float s, boolean bold) {
        // Turns a target size into a scale factor: size over 9 (bold) or 7.5 (regular) with the
        // new fonts, else over 8. For example, bold 12 gives 1.33.
        return LauncherBase.newFont() ? s / (bold ? 9f : 7.5f) : s / 8f;
    }

    private static float width(String s, float size, boolean bold) {
        // Scales by the same factor as text, so measured widths match what is drawn.
        return Minecraft.getInstance().font.width(comp(s, bold)) * sc(size, bold);
    }

    private static void text(GuiGraphics gg, String s, float x, float y, float size, int color, boolean bold) {
        // Draws at the origin after translate and scale, so the size applies around the given
        // position.
        PoseStack pm = gg.pose(); pm.pushPose(); pm.translate(x, y, 0); pm.scale(sc(size, bold), sc(size, bold), 1f);
        gg.drawString(Minecraft.getInstance().font, comp(s, bold), 0, 0, color, false); pm.popPose();
    }

    private static void center(GuiGraphics gg, String s, float cx, float y, float size, int color, boolean bold) {
        text(gg, s, cx - width(s, size, bold) / 2f, y, size, color, bold);
    }

    private static float seg(GuiGraphics gg, String s, float x, float y, int color, boolean bold) {
        // Returns the x where this segment ends, so footer pieces can be chained.
        text(gg, s, x, y, 12, color, bold); return x + width(s, 12, bold);
    }
}
