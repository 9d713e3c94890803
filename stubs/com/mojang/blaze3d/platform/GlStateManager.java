// Stand-in for Blaze3D's GlStateManager: headless, GL calls do nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _bindTexture(int id) {}
    public static void _pixelStore(int name, int value) {}
    public static void _texSubImage2D(int target, int level, int x, int y, int w, int h, int format, int type, long pixels) {}

    public enum SourceFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, SRC_COLOR, DST_COLOR }
    public enum DestFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR }
}
