/*
 * Draws one fading feedback icon at a time, and the block-break icon wins over the hit icon when
 * both are within their configured durations. Opacity falls linearly from full to zero over the
 * chosen icon's duration. The configured corner and offsets give the icon's top-left, and the icon
 * is then drawn scaled with blending and a shader alpha that are reset afterwards.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.HudPosition;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * Ícones de feedback (quebra de bloco / hit). Somem aos poucos e desaparecem após a
 * duração configurada desde o gatilho.
 */
public class FeedbackIconOverlay implements LayeredDraw.Layer {
    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        boolean bBreak = HudConfig.showBreakIcon
                && withinDuration(ClientFeedback.millisSinceBreakTrigger(), HudConfig.breakIconDurationMs);
        // Hit is only checked when break is inactive, which gives break the priority.
        boolean bHit = !bBreak && HudConfig.showHitIcon
                && withinDuration(ClientFeedback.millisSinceHitTrigger(), HudConfig.hitIconDurationMs);
        if (!bBreak && !bHit) {
            return;
        }

        BarTextures.Texture tex = bBreak ? BarTextures.ICON_BREAK : BarTextures.ICON_HIT;
        // Worked case: 150 ms elapsed of a 600 ms duration gives 1 - 0.25 = 0.75; withinDuration
        // already ensures elapsed is below duration, so alpha stays above zero.
        float alpha = 1f - (float) (bBreak
                ? ClientFeedback.millisSinceBreakTrigger()
                : ClientFeedback.millisSinceHitTrigger())
                / (bBreak ? HudConfig.breakIconDurationMs : HudConfig.hitIconDurationMs);

        // Tamanho do ícone em pixels
        int iconW = HudConfig.feedbackIconWidth;
        int iconH = HudConfig.feedbackIconHeight;
        double scale = HudConfig.feedbackIconScale;

        int[] pos = resolvePosition(screenW, screenH, iconW, iconH, scale);

        // Renderiza o ícone na posição calculada
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translating before scaling keeps the position in unscaled GUI pixels while the blit at
        // 0,0 is drawn at the scaled size.
        pose.translate(pos[0], pos[1], 0);
        pose.scale((float) scale, (float) scale, 1f);
        RenderSystem.enableBlend();
        try {
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            tex.blitFull(g, 0, 0, iconW, iconH);
        } finally {
            // Resetting shader color and blend in finally keeps later layers from inheriting this
            // alpha even if the blit throws.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
        pose.popPose();
    }

    private boolean withinDuration(long elapsedMs, int durationMs) {
        // Negative elapsed times are rejected, and a duration of zero or less never shows the
        // icon.
        return elapsedMs >= 0 && elapsedMs < durationMs;
    }

    /**
     * Resolve a posição do ícone na tela.
     * @return array de [x, y] onde x é coordenada horizontal e y é coordenada vertical.
     */
    private int[] resolvePosition(int screenW, int screenH, int iconW, int iconH, double scale) {
        // Right and bottom anchors use the scaled size, e.g. screenW 480, iconW 16, scale 2,
        // offset 4 gives x = 480 - 32 - 4 = 444.
        int scaledW = (int) Math.round(iconW * scale);
        int scaledH = (int) Math.round(iconH * scale);
        int x;
        int y;

        HudPosition pos = HudConfig.feedbackPosition;
        switch (pos) {
            // Bottom-left is the fallback for any position not listed below; CUSTOM treats the
            // offsets as absolute coordinates, just like TOP_LEFT.
            default -> {
                x = HudConfig.feedbackOffsetX;
                y = screenH - scaledH - HudConfig.feedbackOffsetY;
            }
            case BOTTOM_RIGHT -> {
                x = screenW - scaledW - HudConfig.feedbackOffsetX;
                y = screenH - scaledH - HudConfig.feedbackOffsetY;
            }
            case TOP_LEFT -> {
                x = HudConfig.feedbackOffsetX;
                y = HudConfig.feedbackOffsetY;
            }
            case TOP_RIGHT -> {
                x = screenW - scaledW - HudConfig.feedbackOffsetX;
                y = HudConfig.feedbackOffsetY;
            }
            case CUSTOM -> {
                x = HudConfig.feedbackOffsetX;
                y = HudConfig.feedbackOffsetY;
            }
        }

        return new int[]{x, y};
    }
}
