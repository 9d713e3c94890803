/*
 * Declares the mod's bar and icon textures together with their pixel sizes, and draws them clipped
 * from the left by a fill fraction. Texture.blitPartial scales the on-screen width and the source
 * width by the same fraction. This keeps the visible part of the image at its proper proportion
 * instead of squeezing the whole texture. tierFor maps a tier number to one of the fill colors.
 */
package cc.meltavik.modernhud.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class BarTextures {

    private BarTextures() {}

    /**
     * width and height must match the PNG's real size, because blitPartial passes them as both the
     * source region and the texture size.
     */
    public static final class Texture {
        public final ResourceLocation location;
        public final int width;
        public final int height;

        Texture(String path, int width, int height) {
            this.location = ResourceLocation.fromNamespaceAndPath("modernhud", path);
            this.width = width;
            this.height = height;
        }

        /**
         * Example: drawW 84 on a 21 px texture with fill 0.5 draws 42 px from the first
         * round(10.5) = 11 source pixels. A fill at or below 0, or a zero height, draws nothing.
         */
        public void blitPartial(GuiGraphics g, int x, int y, int drawW, int drawH, float fill) {
            float f = Math.max(0f, Math.min(1f, fill));
            int dw = Math.round(drawW * f);
            int su = Math.round(width * f);
            if (dw <= 0 || su <= 0 || drawH <= 0) return;
            // Blending is enabled only around this blit so transparent texture pixels show
            // through, then turned off again.
            RenderSystem.enableBlend();
            g.blit(location, x, y, dw, drawH, 0f, 0f, su, height, width, height);
            RenderSystem.disableBlend();
        }

        public void blitFull(GuiGraphics g, int x, int y, int drawW, int drawH) {
            blitPartial(g, x, y, drawW, drawH, 1f);
        }
    }

    public static final Texture EMPTY        = new Texture("textures/gui/bar_empty.png", 21, 6);
    public static final Texture WHITE        = new Texture("textures/gui/bar_fill_white.png", 21, 6);
    public static final Texture BLUE         = new Texture("textures/gui/bar_fill_blue.png", 21, 6);
    public static final Texture PURPLE       = new Texture("textures/gui/bar_fill_purple.png", 21, 6);
    public static final Texture RED          = new Texture("textures/gui/bar_fill_red.png", 21, 6);
    public static final Texture HEALTH_EMPTY = new Texture("textures/gui/health_empty.png", 96, 6);
    public static final Texture HEALTH_FILL  = new Texture("textures/gui/health_fill.png", 96, 6);

    public static final Texture ICON_BREAK = new Texture("textures/gui/icon_break.png", 256, 256);
    public static final Texture ICON_HIT   = new Texture("textures/gui/icon_hit.png", 256, 256);

    /**
     * Tiers 4 and up give red, 3 gives purple, 2 gives blue, and anything lower gives white.
     */
    public static Texture tierFor(int tier) {
        if (tier > 3) return RED;
        if (tier > 2) return PURPLE;
        if (tier > 1) return BLUE;
        return WHITE;
    }
}
