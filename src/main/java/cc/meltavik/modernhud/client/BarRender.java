/*
 * Static helpers draw flat-colored HUD bars with GuiGraphics.fill, and all colors are ARGB ints. A
 * track is a translucent background with a faint 1 px top edge. A fill covers a clamped fraction
 * of the width with a lightened top line. Plates split a value into equal segments, and all filled
 * plates share one color chosen by how many are completely full.
 */
package cc.meltavik.modernhud.client;

import net.minecraft.client.gui.GuiGraphics;

public final class BarRender {

    private BarRender() {}

    public static final int TRACK = 0x66000000;
    public static final int EDGE  = 0x33FFFFFF;

    public static final int TIER_GRAY   = 0xFFB8BFC6;
    public static final int TIER_BLUE   = 0xFF54ABE8;
    public static final int TIER_PURPLE = 0xFF9E6FE2;
    public static final int TIER_RED    = 0xFFE85138;
    public static final int HEALTH      = 0xFFF4F6F8;
    public static final int HEALTH_LOW  = TIER_RED;
    public static final int OCEAN_BLUE  = 0xFF1C7ED6;

    /**
     * Tiers of 1 or less, including negative ones, map to gray, and every tier from 4 up maps to
     * red.
     */
    public static int tierColor(int tier) {
        if (tier >= 4) return TIER_RED;
        if (tier == 3) return TIER_PURPLE;
        if (tier == 2) return TIER_BLUE;
        return TIER_GRAY;
    }

    public static void track(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, TRACK);
        g.fill(x, y, x + w, y + 1, EDGE);
    }

    public static void fill(GuiGraphics g, int x, int y, int w, int h, float frac, int argb) {
        // frac is clamped to 0..1, so w=50 and frac 0.5 give 25 px, and frac 2 gives 50 px.
        int fw = Math.round(w * clamp01(frac));
        if (fw <= 0) return;
        g.fill(x, y, x + fw, y + h, argb);
        // The highlight line is drawn only when the bar is at least 3 px tall, which leaves room
        // for the base color below it.
        if (h >= 3) g.fill(x, y, x + fw, y + 1, lighten(argb, 0.30f));
    }

    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int argb) {
        track(g, x, y, w, h);
        fill(g, x, y, w, h, frac, argb);
    }

    public static void plates(GuiGraphics g, int x, int y, int w, int h,
                              float value, int plates, double perPlate,
                              boolean fixed, int fixedRgb) {
        if (plates <= 0) return;

        // tier counts the completely full plates, capped at the plate count. Example: value 25, 3
        // plates of 10 gives tier 2 (blue). Value 40 is capped to 30, giving tier 3.
        int tier = (int) Math.floor(Math.min(value, plates * perPlate) / perPlate);
        int argb = fixed ? (fixedRgb | 0xFF000000) : tierColor(tier);

        // Example: w=100 with 3 plates gives gap 2 and plate width (100−4)/3 = 32. Integer
        // division can leave a few pixels unused on the right.
        int gap = Math.max(2, w / 40);
        int pw = Math.max(1, (w - gap * (plates - 1)) / plates);

        for (int i = 0; i < plates; i++) {
            int px = x + i * (pw + gap);
            g.fill(px, y, px + pw, y + h, TRACK);
            // in is the part of the value that reaches this plate, so only the plate it ends in is
            // drawn partly filled.
            double in = value - i * perPlate;
            if (in > 0) {
                int fw = Math.round(pw * (float) Math.min(1.0, in / perPlate));
                g.fill(px, y, px + fw, y + h, argb);
                if (h >= 3) g.fill(px, y, px + fw, y + 1, lighten(argb, 0.30f));
            }
        }
    }

    public static float overflow(float value, int plates, double perPlate) {
        // Returns what exceeds the plates' total capacity, never negative. Example: 35 over 3
        // plates of 10 gives 5.
        return (float) Math.max(0.0, value - plates * perPlate);
    }

    private static float clamp01(float f) { return f < 0f ? 0f : Math.min(f, 1f); }

    /**
     * Moves each RGB channel the fraction a toward 255 and keeps alpha. Example: channel 84 with
     * 0.30 becomes 84 + 171·0.30 → 135.
     */
    public static int lighten(int argb, float a) {
        int al = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF, b = argb & 0xFF;
        r = (int) (r + (255 - r) * a);
        g = (int) (g + (255 - g) * a);
        b = (int) (b + (255 - b) * a);
        return (al << 24) | (r << 16) | (g << 8) | b;
    }
}
