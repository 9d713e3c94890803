/*
 * Static drawing helpers for Minecraft client screens: RGB shading, beveled buttons and tabs, ring
 * indicators drawn from textures, overlap-avoiding labels, and key-hint footers. Buttons go
 * through face, which paints a shadow and a gradient face and returns the face top, so botao can
 * center scaled bold text on it; aba reuses botao. The ring methods tint textures through the
 * shader color and reset it afterward, and roda spins anelProgresso with a time-based angle.
 * Footer methods parse each item with dica and lay items out right to left from a right edge,
 * returning the final cursor; the width functions sum the same spacing.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class UiPadrao {
    private UiPadrao() {}

    /**
     * Upper bound in pixels for the drop shadow that sombra computes.
     */
    public static final int SOMBRA = 3;

    /**
     * Scales each RGB channel by fator and drops alpha; assumes fator in 0..1. Example 0x3A4452 at
     * 0.45 gives 26, 30, 36 per channel, so 0x1A1E24.
     */
    public static int escurecer(int cor, float fator) {
        return (((int) (((cor >> 16) & 0xFF) * fator)) << 16)
                | (((int) (((cor >> 8) & 0xFF) * fator)) << 8)
                | (int) ((cor & 0xFF) * fator);
    }

    /**
     * Moves each channel toward 255 by fraction fator, truncating; red 0x3A (58) at 0.12 becomes
     * 58 + 23 = 81.
     */
    public static int clarear(int cor, float fator) {
        int r = (cor >> 16) & 0xFF;
        int g = (cor >> 8) & 0xFF;
        int b = cor & 0xFF;
        return ((r + (int) ((255 - r) * fator)) << 16)
                | ((g + (int) ((255 - g) * fator)) << 8)
                | (b + (int) ((255 - b) * fator));
    }

    private static boolean clara(int cor) {
        // Weighted luminance (0.299/0.587/0.114); above 140 counts as light, so corTexto picks
        // dark text.
        double lum = (((cor >> 16) & 0xFF) * 0.299) + (((cor >> 8) & 0xFF) * 0.587) + ((cor & 0xFF) * 0.114);
        return lum > 140;
    }

    /**
     * Face color used whenever a button is not destacado, regardless of cor.
     */
    private static final int INATIVO = 0x3A4452;

    public static void botao(GuiGraphics gg, Font f, int x, int y, int w, int h, int cor,
                              String texto, boolean ativo, boolean destacado, boolean pressionado, float progresso) {
        int faceY = face(gg, x, y, w, h, cor, ativo, destacado, pressionado, progresso);
        MutableComponent comp = Component.literal(texto).withStyle(ChatFormatting.BOLD);
        int corTexto = corTexto(cor, destacado);
        // Text scale that fits the bold label into the width minus 10 px; w=60 with a 100 px label
        // gives 0.5.
        float max = Math.min(1.00f, (float) (w - 10) / Math.max(1, f.width(comp)));
        // Botao alto: o texto pode crescer ate 1.25x se couber.
        if (h >= 24 && max >= 1.00f) max = Math.min(1.25f, (float) (w - 10) / Math.max(1, f.width(comp)));
        if (h < 24) max = Math.min(max, 1.00f); // botao baixo: texto natural, nunca gigante
        gg.pose().pushPose();
        // Centers vertically using 8 px as the font height times the scale, measured from faceY so
        // pressed buttons move their text down with the face.
        gg.pose().translate(x + w / 2f, faceY + (h - 8f * max) / 2f + 0.5f, 0f);
        gg.pose().scale(max, max, 1f);
        // Drawn at minus half the width because the pose origin sits at the button's horizontal
        // center.
        gg.drawString(f, comp, -f.width(comp) / 2, 0, corTexto, false);
        gg.pose().popPose();
    }

    /**
     * Paints shadow, face, highlights and progress overlay, returning the face's top y for the
     * caller's text.
     */
    public static int face(GuiGraphics gg, int x, int y, int w, int h, int cor,
                           boolean ativo, boolean destacado, boolean pressionado, float progresso) {
        int base = destacado ? (cor & 0xFFFFFF) : INATIVO;
        if (destacado && ativo && !pressionado) base = clarear(base, 0.12f); // hover: vive
        // The shadow is the same rectangle shifted down by sh, darkened to 45%.
        int sh = sombra(h);
        gg.fill(x, y + sh, x + w, y + h + sh, 0xFF000000 | escurecer(base, 0.45f));
        // Pressing lowers the face by sh-1 (at least 1), leaving a sliver of shadow; h=20 gives
        // sh=3, so the face drops 2.
        int faceY = y + (pressionado ? Math.max(1, sh - 1) : 0);
        gg.fillGradient(x, faceY, x + w, faceY + h, 0xFF000000 | clarear(base, 0.10f), 0xFF000000 | escurecer(base, 0.88f));
        // One-pixel light line on top and a two-pixel dark band at the bottom give the bevel.
        gg.fill(x, faceY, x + w, faceY + 1, 0x70FFFFFF);
        gg.fill(x, faceY + h - 2, x + w, faceY + h, 0x30000000);
        // Non-positive progresso draws no overlay, which is why aba passes -1; values above 1 fill
        // the whole width.
        if (progresso > 0) gg.fill(x, faceY, x + (int) (w * Math.min(1f, progresso)), faceY + h, 0x55FFFFFF);
        return faceY;
    }

    public static int sombra(int h) {
        // h/6 clamped to 1..SOMBRA: h=4 gives 1, h=12 gives 2, h=30 gives 3.
        return Math.max(1, Math.min(SOMBRA, h / 6));
    }

    public static int corTexto(int cor, boolean destacado) {
        if (!destacado) return 0xFFB4BCC4;
        // Alpha is masked off before the luminance test.
        return clara(cor & 0xFFFFFF) ? 0xFF0A0E13 : 0xFFFFFFFF;
    }

    /**
     * Active tab: full color, with hover passed as ativo so the hover lightening in face applies
     * only while hovered.
     */
    public static void aba(GuiGraphics g, Font f, int x, int y, int w, int h, int cor,
                            String nome, boolean ativa, boolean hover) {
        if (ativa) {
            botao(g, f, x, y, w, h, cor, nome, hover, true, false, -1f);
            return;
        }
        // Inactive tabs use a darkened color as the face and never get face's lightening; hover
        // only changes the darkening from 0.30 to 0.42.
        int tom = escurecer(cor & 0xFFFFFF, hover ? 0.42f : 0.30f);
        botao(g, f, x, y, w, h, tom, nome, false, true, false, -1f);
    }

    // progresso radial (anel)

    private static final ResourceLocation ANEL_TRILHO = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/gui/anel_trilho.png");
    /**
     * The progress texture is a sheet of 8 columns by 4 rows of 64 px frames, as indexed in
     * anelProgresso.
     */
    private static final ResourceLocation ANEL_PROG   = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/gui/anel_progresso.png");
    private static final ResourceLocation ANEL_FINO   = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/gui/anel_fino.png");
    private static final ResourceLocation ANEL_PEQ    = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/gui/anel_pequeno.png");

    // Altura uniforme das faixas de rodape.
    public static final int FAIXA_H = 30;

    /**
     * Takes full ARGB; alpha comes from the top byte, so an RGB value without it draws fully
     * transparent.
     */
    private static void tinta(int rgb) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, (rgb >>> 24) / 255f);
    }

    /**
     * Must follow every tinta call, or later drawing stays tinted and blended.
     */
    private static void semTinta() {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    public static void anelProgresso(GuiGraphics g, int cx, int cy, int r, float progresso, int corProg, int corTrilho) {
        final int TEX = 64;
        // Diameter is twice the radius plus 2 px, with the ring centered on cx, cy.
        int d = r * 2 + 2;
        int x = cx - d / 2, y = cy - d / 2;
        tinta(corTrilho);
        g.blit(ANEL_TRILHO, x, y, d, d, 0, 0, TEX, TEX, TEX, TEX);
        // Frame index 0..31 from clamped progress; below 1/64 it rounds to -1 and no arc is drawn.
        // Progress 0.5 gives 15, so column 7, row 1.
        int idx = Math.round(Math.max(0f, Math.min(1f, progresso)) * 32f) - 1;
        if (idx >= 0) {
            int col = idx % 8, row = idx / 8;
            tinta(corProg);
            g.blit(ANEL_PROG, x, y, d, d, col * TEX, row * TEX, TEX, TEX, TEX * 8, TEX * 4);
        }
        semTinta();
    }

    public static void roda(GuiGraphics g, float ox, float oy, int raio, long agora) {
        final long VOLTA = 1100L, PULSO = 420L;
        // One full turn per 1100 units of agora, while prog swings between 0.16 and 0.60 with a
        // sine of agora/420.
        float ang = (agora % VOLTA) / (float) VOLTA * 360f;
        float prog = 0.16f + 0.44f * (0.5f + 0.5f * (float) Math.sin(agora / (double) PULSO));
        PoseStack ps = g.pose();
        ps.pushPose();
        // Translating first and drawing the ring at 0,0 makes the rotation pivot on the ring
        // center.
        ps.translate(ox, oy, 0);
        ps.mulPose(Axis.ZP.rotationDegrees(ang));
        anelProgresso(g, 0, 0, raio, prog, 0xFFFFC83D, 0x38FFFFFF);
        ps.popPose();
    }

    public static void anelFino(GuiGraphics g, float cx, float cy, float raio, int cor) {
        // Radii of half a pixel or less draw nothing.
        if (raio <= 0.5f) return;
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(cx - raio, cy - raio, 0);
        // Radii under 24 use the 64 px texture, others the 128 px one, scaled so it spans the
        // diameter; raio 10 gives scale 20/64 = 0.3125.
        boolean pequeno = raio < 24f;
        int tex = pequeno ? 64 : 128;
        float esc = raio * 2f / tex;
        ps.scale(esc, esc, 1f);
        tinta(cor);
        g.blit(pequeno ? ANEL_PEQ : ANEL_FINO, 0, 0, tex, tex, 0, 0, tex, tex, tex, tex);
        semTinta();
        ps.popPose();
    }

    // rotulos anti-sobreposicao

    public static final class Rotulos {
        /**
         * Rectangles already taken, each stored as {x, y, w, h}.
         */
        private final java.util.List<int[]> ocupados = new java.util.ArrayList<>();
        private final int minX, minY, maxX, maxY;

        public Rotulos(int minX, int minY, int maxX, int maxY) {
            this.minX = minX; this.minY = minY; this.maxX = maxX; this.maxY = maxY;
        }

        /**
         * Blocks an area so later labels avoid it.
         */
        public void reservar(int x, int y, int w, int h) { ocupados.add(new int[]{x, y, w, h}); }

        /**
         * Tries ten offsets in order: right-above, left-above, right-below, then rows further up
         * or down by STEP, taking the first in-bounds box free of all reserved ones. Returns the
         * chosen box.
         */
        public int[] colocar(GuiGraphics g, Font f, int cx, int cy, String texto, int cor, boolean destaque) {
            int w = f.width(texto) + 6, h = 12;
            final int GAP = 9, TOP = -6, BOT = 8, STEP = 14;
            int[][] tent = {
                {GAP, TOP}, {-GAP - w, TOP}, {GAP, BOT}, {GAP, TOP - STEP}, {-GAP - w, BOT},
                {-GAP - w, TOP - STEP}, {GAP, BOT + STEP}, {GAP, TOP - 2 * STEP},
                {-GAP - w, BOT + STEP}, {-GAP - w, TOP - 2 * STEP}
            };
            int[] box = null;
            for (int[] d : tent) {
                // Math.max keeps the clamp range valid when the label is wider than the area,
                // pinning it to minX.
                int bx = Mth.clamp(cx + d[0], minX, Math.max(minX, maxX - w));
                int by = Mth.clamp(cy + d[1], minY, Math.max(minY, maxY - h));
                boolean livre = true;
                // Strict comparisons, so boxes that only share an edge count as free.
                for (var o : ocupados)
                    if (bx < o[0] + o[2] && bx + w > o[0] && by < o[1] + o[3] && by + h > o[1]) { livre = false; break; }
                if (livre) { box = new int[]{bx, by, w, h}; break; }
            }
            // If every candidate collides, the label goes right-above anyway with y unclamped and
            // may overlap.
            if (box == null) box = new int[]{Mth.clamp(cx + GAP, minX, Math.max(minX, maxX - w)), cy + TOP, w, h};
            // Recorded so later labels on the same instance avoid it.
            ocupados.add(box);

            // linha de chamada fina da borda do rotulo ate o ponto do piao.
            int ex = box[0] > cx ? box[0] : box[0] + box[2];
            int ey = box[1] + h / 2;
            // A leader is drawn only when the label's middle is more than 6 px above or below the
            // point.
            if (Math.abs(ey - cy) > 6) {
                int dx = ex - cx, dy = ey - cy;
                int passos = Math.max(Math.abs(dx), Math.abs(dy));
                // Dotted line, one pixel every 2 steps, starting 6 steps from the point so it does
                // not cover the marker.
                for (int s = 6; s < passos; s += 2)
                    g.fill(cx + dx * s / passos, cy + dy * s / passos, cx + dx * s / passos + 1, cy + dy * s / passos + 1, 0xA0B4BCC4);
            }
            g.fill(box[0], box[1], box[0] + w, box[1] + h, destaque ? 0xC0000000 : 0x8A000000);
            if (destaque) g.renderOutline(box[0], box[1], w, h, 0xFF000000 | cor);
            g.drawString(f, texto, box[0] + 3, box[1] + 2, 0xFF000000 | cor, true);
            return box;
        }
    }

    // dicas de controle e rodape
    // cada item e { tecla, acao } desenhado como [TECLA] acao, alinhado a direita.

    public static String[] dica(String item) {
        // Splits "[key] action" into {key, action}; anything else yields an empty key. "[Esc]
        // Close" gives {"E", "Close"}, null gives {"", ""}, and "[]x" gives {"", "x"}.
        String s = item == null ? "" : item.trim();
        if (s.startsWith("[")) {
            int fim = s.indexOf(']');
            if (fim > 0) {
                String tecla = s.substring(1, fim).trim();
                if (tecla.equalsIgnoreCase("ESC") || tecla.equalsIgnoreCase("Esc")) tecla = "E"; // rotulo amigavel
                return new String[] { tecla, s.substring(fim + 1).trim() };
            }
        }
        return new String[] { "", s };
    }

    public static int rodape(GuiGraphics g, java.util.List<String> itens, int xDireita, int y, float size) {
        // -1 is 0xFFFFFFFF, opaque white.
        return rodape(g, itens, xDireita, y, size, -1);
    }

    public static int larguraRodape(java.util.List<String> itens, float size) {
        // Example at size 10: pad 5, so a keyed item adds key width + 10 for the box + 5 for the
        // gap before the action.
        int pad = Math.max(3, Math.round(size * 0.5f));
        int w = 0;
        for (int i = 0; i < itens.size(); i++) {
            String[] d = dica(itens.get(i));
            w += LauncherBase.btwS(d[1], size);
            if (!d[0].isEmpty()) w += LauncherBase.btwS(d[0], size) + pad * 2 + Math.round(size * 0.5f);
            if (i > 0) w += Math.round(size * 1.8f);
        }
        return w;
    }

    /**
     * Walks items from last to first so the first item ends up leftmost; subtracts the 1.8×size
     * gap after every item, including the last, before returning.
     */
    public static int rodape(GuiGraphics g, java.util.List<String> itens, int xDireita, int y, float size, int corTexto) {
        int cursor = xDireita;
        int h = Math.round(size * 1.85f);
        int pad = Math.max(3, Math.round(size * 0.5f));
        // Vertically centers text of height size inside the h-tall key box, nudged down 8% of
        // size.
        float ty = y + (h - size) / 2f + size * 0.08f;
        for (int i = itens.size() - 1; i >= 0; i--) {
            String[] d = dica(itens.get(i));
            int w = LauncherBase.btwS(d[1], size);
            LauncherBase.btS(g, d[1], cursor - w, ty, size, corTexto);
            cursor -= w;
            if (!d[0].isEmpty()) {
                int bw = LauncherBase.btwS(d[0], size) + pad * 2;
                int bx = cursor - bw - Math.round(size * 0.5f);
                contorno(g, bx, y, bw, h, corTexto);
                LauncherBase.btS(g, d[0], bx + pad, ty, size, corTexto);
                cursor = bx;
            }
            cursor -= Math.round(size * 1.8f);
        }
        return cursor;
    }

    // Rodape no estilo do painel NPC: texto com sombra, sem caixa nas teclas e
    // largura real da fonte (sem escala).
    public static final int NPC_TECLA = 0xFFFFE08A;
    public static final int NPC_ACAO  = 0xFFD8DEE4;

    public static int rodapeTela(GuiGraphics g, java.util.List<String> itens, int largura, int altura) {
        // Faixa escura embaixo, com o texto dentro.
        faixaRodape(g, 0, altura - FAIXA_H, largura, altura);
        // With FAIXA_H 30, text sits (30-8)/2 = 11 px into the strip, 22 px from the right edge.
        return rodapeNpc(g, itens, largura - 22, (altura - FAIXA_H) + (FAIXA_H - 8) / 2);
    }

    /**
     * Unscaled game font: each action, then its "[key]" 4 px to the left, then 14 px before the
     * next item.
     */
    public static int rodapeNpc(GuiGraphics g, java.util.List<String> itens, int xDireita, int y) {
        net.minecraft.client.gui.Font f = net.minecraft.client.Minecraft.getInstance().font;
        int cursor = xDireita;
        for (int i = itens.size() - 1; i >= 0; i--) {
            String[] d = dica(itens.get(i));
            cursor -= f.width(d[1]);
            g.drawString(f, d[1], cursor, y, NPC_ACAO, true);
            if (!d[0].isEmpty()) {
                String tec = "[" + d[0] + "]";
                cursor -= f.width(tec) + 4;
                g.drawString(f, tec, cursor, y, NPC_TECLA, true);
            }
            cursor -= 14;
        }
        return cursor;
    }

    /**
     * Same spacing as rodapeNpc, but only between items, not after the last.
     */
    public static int larguraNpc(java.util.List<String> itens) {
        net.minecraft.client.gui.Font f = net.minecraft.client.Minecraft.getInstance().font;
        int w = 0;
        for (int i = 0; i < itens.size(); i++) {
            String[] d = dica(itens.get(i));
            w += f.width(d[1]);
            if (!d[0].isEmpty()) w += f.width("[" + d[0] + "]") + 4;
            if (i > 0) w += 14;
        }
        return w;
    }

    public static void faixaRodape(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.fill(x1, y1, x2, y2, 0x8C14161A);
    }

    private static void contorno(GuiGraphics g, int x, int y, int w, int h, int cor) {
        // Side edges skip the corner pixels so a translucent color is not blended twice there.
        g.fill(x, y, x + w, y + 1, cor); g.fill(x, y + h - 1, x + w, y + h, cor);
        g.fill(x, y + 1, x + 1, y + h - 1, cor); g.fill(x + w - 1, y + 1, x + w, y + h - 1, cor);
    }

    // tecla fechar padrao (E, inventario) com respeito ao foco de campo

    public static boolean teclaFechar(Screen tela, int keyCode, int scanCode) {
        if (tela.getFocused() instanceof EditBox caixa && caixa.isFocused()) return false; // digitando, nao fecha
        // Matches the player's inventory key binding; returning true reports the key as handled.
        if (Minecraft.getInstance().options.keyInventory.matches(keyCode, scanCode)) {
            tela.onClose();
            return true;
        }
        return false;
    }
}
