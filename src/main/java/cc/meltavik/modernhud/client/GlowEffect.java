package cc.meltavik.modernhud.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Glow linear: cópias do retângulo deslocadas para fora da área, sem blur. O raio
 * define o deslocamento do anel externo em pixels de GUI.
 *
 * Algoritmo: dois anéis de 8 retângulos deslocados (4 eixos + 4 diagonais) e um
 * núcleo no próprio retângulo, empilhados com blend aditivo — perto da barra é
 * brilhante, longe esmaece.
 */
public final class GlowEffect {

    /** 8 direções: 4 eixos + 4 diagonais (offsets em "raio unitário"). */
    private static final float[][] OFFSETS = {
            {-1, -1}, {0, -1}, {1, -1},
            {-1,  0},          {1,  0},
            {-1,  1}, {0,  1}, {1,  1}
    };

    private GlowEffect() {
    }

    public static void drawGlowRect(GuiGraphics g, int x, int y, int width, int height, int rgb,
                                    float intensity, float radius) {
        // Returns before any blend state is touched, so nothing needs restoring on this path.
        if (intensity <= 0.001f || radius <= 0.01f || width <= 0 || height <= 0) {
            return;
        }

        // Raio clamped mínimo (evita anéis colapsarem)
        float r = Math.max(0.5f, radius);
        // For example, r = 4 puts the outer ring at ±4 px and the mid ring at round(2.2) = ±2 px.
        // A small radius can round the mid ring to offset 0, stacking it on the core.
        float rOuter = r;
        float rMid   = r * 0.55f;

        // Blend aditivo: as camadas se somam; restaurado ao padrão no fim.
        RenderSystem.enableBlend();
        // SRC_ALPHA, ONE is additive: overlapping copies brighten, which makes the area near the
        // rect the brightest.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);

        // Anéis em ordem externo → interno: alpha diminui progressivamente.
        drawRings(g, x, y, width, height, rOuter, rgb, intensity * 0.16f);
        // At intensity 1, the outer alpha is about 41 per copy, the mid about 28 and the core
        // about 23. The overlaps add up.
        drawRings(g, x, y, width, height, rMid,   rgb, intensity * 0.11f);
        drawRect(g, x, y, width, height, rgb, intensity * 0.09f);

        RenderSystem.defaultBlendFunc();
    }

    /** Desenha os 8 offsets num anel de raio {@code r}. */
    private static void drawRings(GuiGraphics g, int x, int y, int width, int height,
                                  float r, int rgb, float intensity) {
        for (float[] o : OFFSETS) {
            int dx = Math.round(o[0] * r);
            int dy = Math.round(o[1] * r);
            drawRect(g, x + dx, y + dy, width, height, rgb, intensity);
        }
    }

    /** Retângulo na cor RGB com alpha dado pela intensidade. */
    private static void drawRect(GuiGraphics g, int x, int y, int width, int height, int rgb,
                                 float intensity) {
        int alpha = Math.max(0, Math.min(255, Math.round(intensity * 255)));
        // Very low intensities round to 0 and draw nothing.
        if (alpha <= 0) return;
        g.fill(x, y, x + width, y + height, (alpha << 24) | (rgb & 0x00FFFFFF));
    }
}
