/*
 * Shows a fixed 1920×1080 photo as the launcher background. drawPanorama calls draw, which decodes
 * the image through load on first use and blits it cropped to cover the target. If loading ever
 * fails, broken latches, and later calls fall back to a flat fill. load decodes the JPEG with STB
 * into native memory and uploads it into a DynamicTexture with raw GL calls. It frees both native
 * buffers in finally blocks.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.platform.GlStateManager;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Fundo fixo do launcher: uma foto 1920x1080 carregada como textura.
 */
public final class FundoVideo {
    /**
     * Required photo size; load rejects an image of any other size.
     */
    private static final int W = 1920;
    private static final int H = 1080;

    /** Pinta a foto com um degradê escuro por cima; sem a foto, um fundo liso. */
    public static void drawPanorama(GuiGraphics graphics, int w, int h) {
        if (draw(graphics, 0, 0, w, h)) {
            // Darkens the photo with a vertical gradient between two packed ARGB colors.
            graphics.fillGradient(0, 0, w, h, -1610085100, -670561004);
        } else {
            graphics.fill(0, 0, w, h, -16249580);
        }
    }

    private static final ResourceLocation SRC = ResourceLocation.fromNamespaceAndPath("rizomaui", "launcher/fundo_fixo.jpg");
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("rizomaui", "launcher/fundo_textura");

    private static DynamicTexture texture;
    /**
     * Set once any load step throws. Nothing here resets it, so the photo is never retried.
     */
    private static boolean broken;

    private FundoVideo() {}

    /** Pinta a foto em (x,y,w,h) recortada em "cobrir" (cover, como background-size). */
    static boolean draw(GuiGraphics graphics, int x, int y, int w, int h) {
        if (broken) return false;
        if (texture == null && !load()) return false;

        // cover: escolhe a janela da foto de mesma proporção do destino
        float s = Math.max(w / (float) W, h / (float) H);
        float sw = w / s, sh = h / s;
        graphics.blit(ID, x, y, w, h,
                (W - sw) / 2, (H - sh) / 2, (int) sw, (int) sh, W, H);
        return true;
    }

    private static boolean load() {
        ByteBuffer img = null;
        try {
            byte[] jpg;
            try (InputStream in = Minecraft.getInstance().getResourceManager().getResource(SRC).orElseThrow().open()) {
                jpg = in.readAllBytes();
            }
            // STB needs a native buffer; this copy is freed right after decoding, even if decoding
            // throws.
            ByteBuffer buf = MemoryUtil.memAlloc(jpg.length);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                buf.put(jpg).flip();
                IntBuffer w = stack.mallocInt(1), h = stack.mallocInt(1), c = stack.mallocInt(1);
                // Requesting 4 channels makes the pixels arrive as RGBA, whatever the JPEG itself
                // holds.
                img = STBImage.stbi_load_from_memory(buf, w, h, c, 4);
                if (img == null || w.get(0) != W || h.get(0) != H) {
                    throw new IllegalStateException("foto do fundo inválida");
                }
            } finally {
                MemoryUtil.memFree(buf);
            }
            texture = new DynamicTexture(W, H, false);
            texture.setFilter(true, false);
            Minecraft.getInstance().getTextureManager().register(ID, texture);
            // Resets the unpack state so earlier pixel-store settings cannot skew the rows; an
            // alignment of 4 matches the 4-byte RGBA pixels.
            GlStateManager._bindTexture(texture.getId());
            GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
            GlStateManager._texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, MemoryUtil.memAddress(img));
            return true;
        } catch (Throwable t) {
            broken = true;
            System.err.println("[LanromexUI] Fundo do launcher desligado: " + t);
            return false;
        } finally {
            // Frees the decoded image whether or not the upload succeeded.
            if (img != null) STBImage.stbi_image_free(img);
        }
    }
}
