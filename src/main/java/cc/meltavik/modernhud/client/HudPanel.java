package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.PanelBorderStyle;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Painel de fundo translúcido dos HUDs e suas bordas (cantos, completa ou pontos
 * inferiores), numa cor configurável com opacidade em porcentagem. Tudo é desenhado
 * com {@code g.fill}.
 */
public final class HudPanel {
    /**
     * Shared inset, so every HUD lines its text up with the panel edge.
     */
    private static final int PADDING = 5;

    private HudPanel() {
    }

    /** Preenchimento translúcido. No-op para tamanho ou opacidade zerados. */
    public static void draw(GuiGraphics g, int x, int y, int w, int h, int color, double opacity) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Opacity is a percentage clamped to 0..100. For example, 50 gives round(127.5) = 128.
        int alpha = (int) Math.round(clamp(opacity, 0, 100) * 2.55);
        if (alpha <= 0) {
            return;
        }
        // Any alpha bits in color are discarded. Opacity alone sets transparency.
        int fill = (alpha << 24) | (color & 0x00FFFFFF);
        withSafeShaderColor(() -> g.fill(x, y, x + w, y + h, fill));
    }

    /** Borda pelo estilo escolhido; outros estilos não desenham. */
    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color,
                                  double opacity, PanelBorderStyle style, int thickness, int gap) {
        switch (style) {
            case CORNERS -> drawCornerBrackets(g, x, y, w, h, color, opacity, thickness, gap);
            case FULL -> drawFullBorder(g, x, y, w, h, color, opacity);
            default -> {
            }
        }
    }

    /** Quatro L's curtas de 1px, uma em cada canto, afastadas {@code gap} do retângulo. */
    public static void drawCornerBrackets(GuiGraphics g, int x, int y, int w, int h, int color,
                                          double opacity, int len, int gap) {
        if (w <= 0 || h <= 0 || len <= 0) {
            return;
        }
        int alpha = (int) Math.round(clamp(opacity, 0, 100) * 2.55);
        if (alpha <= 0) {
            return;
        }
        int stroke = (alpha << 24) | (color & 0x00FFFFFF);
        int t = 1;
        // The arm length is len, capped at 30% of the shorter side and at least 1. For example,
        // 100×20 with len 8 gives 6.
        int l = Math.min(len, Math.max(1, Math.round(Math.min(w, h) * 0.3F)));
        // The brackets frame the rectangle grown by gap on every side. A negative gap pulls them
        // inward.
        int left = x - gap;
        int top = y - gap;
        int right = left + w + gap * 2;
        int bottom = top + h + gap * 2;
        withSafeShaderColor(() -> {
            g.fill(left, top, left + l, top + t, stroke);
            g.fill(left, top, left + t, top + l, stroke);
            g.fill(right - l, top, right, top + t, stroke);
            g.fill(right - t, top, right, top + l, stroke);
            g.fill(left, bottom - t, left + l, bottom, stroke);
            g.fill(left, bottom - l, left + t, bottom, stroke);
            g.fill(right - l, bottom - t, right, bottom, stroke);
            g.fill(right - t, bottom - l, right, bottom, stroke);
        });
    }

    /** Borda retangular completa: quatro linhas de 1px alinhadas ao retângulo do bloco. */
    public static void drawFullBorder(GuiGraphics g, int x, int y, int w, int h, int color,
                                      double opacity) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int alpha = (int) Math.round(clamp(opacity, 0, 100) * 2.55);
        if (alpha <= 0) {
            return;
        }
        int stroke = (alpha << 24) | (color & 0x00FFFFFF);
        int t = 1;
        withSafeShaderColor(() -> {
            g.fill(x, y, x + w, y + t, stroke);
            g.fill(x, y + h - t, x + w, y + h, stroke);
            g.fill(x, y, x + t, y + h, stroke);
            g.fill(x + w - t, y, x + w, y + h, stroke);
        });
    }

    /** Só os dois cantos inferiores, como quadrados de lado {@code len}. */
    public static void drawBottomDots(GuiGraphics g, int x, int y, int w, int h, int color,
                                      double opacity, int len) {
        if (w <= 0 || h <= 0 || len <= 0) {
            return;
        }
        int alpha = (int) Math.round(clamp(opacity, 0, 100) * 2.55);
        if (alpha <= 0) {
            return;
        }
        int stroke = (alpha << 24) | (color & 0x00FFFFFF);
        // The dot side is capped at a third of the shorter side. For example, h = 12 gives at most
        // 4.
        int l = Math.min(len, Math.max(1, Math.min(w, h) / 3));
        int endY = y + h;
        withSafeShaderColor(() -> {
            g.fill(x, endY - l, x + l, endY, stroke);
            g.fill(x + w - l, endY - l, x + w, endY, stroke);
        });
    }

    /**
     * Os fills são multiplicados pela cor de shader do RenderSystem; ela é neutralizada
     * durante os fills e restaurada depois, para a caixa sair na cor pedida.
     */
    private static void withSafeShaderColor(Runnable fills) {
        // The tint is copied before the reset so the earlier values can be restored afterwards.
        float[] tint = RenderSystem.getShaderColor().clone();
        try {
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            fills.run();
        } finally {
            // Restored in finally, so a failing fill still leaves the caller's tint in place.
            RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Afastamento do conteúdo até a borda do painel, para os HUDs alinharem suas linhas. */
    public static int padding() {
        return PADDING;
    }
}
