package cc.meltavik.modernhud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

/** One HUD frame drawn like Minecraft.renderFrame does, keeping the texts and textures drawn (screen positions). */
final class Tela extends GuiGraphics {
  /**
   * Text as drawn, at its screen position after the pose transform, rounded to whole pixels.
   */
  record Texto(String texto, int x, int y) {}
  /**
   * Position and size are in screen pixels after the pose transform; alfa is the shader colour's
   * alpha when the blit was made.
   */
  record Imagem(String textura, int x, int y, int w, int h, float alfa) {}

  final List<Texto> textos = new ArrayList<>();
  final List<Imagem> imagens = new ArrayList<>();

  private Tela() {
    // Draws into the game's own buffer source, so the calls passed on to super render as in a
    // normal frame.
    super(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
  }

  /** Every registered HUD layer, with NeoForge's layer events. */
  static Tela hud() {
    Tela t = new Tela();
    Minecraft.getInstance().getGuiLayers().render(t, DeltaTracker.ONE);
    return t;
  }

  /**
   * Maps a point through the current pose to the screen, at z 0. With the pose translated by (10,
   * 5) and scaled by 2, the point (3, 4) gives (16, 13).
   */
  private Vector3f em(float x, float y) {
    return pose().last().pose().transformPosition(x, y, 0, new Vector3f());
  }

  private void texto(String s, float x, float y) {
    Vector3f p = em(x, y);
    textos.add(new Texto(s, Math.round(p.x), Math.round(p.y)));
  }

  @Override
  public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
    // A null text is drawn but not recorded, so no Texto ever holds null and texto(String) can
    // call equals on every entry.
    if (text != null) texto(text, x, y);
    return super.drawString(font, text, x, y, color, shadow);
  }

  @Override
  public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
    // Records plain text only; styles are dropped. A null Component throws here, before anything
    // is drawn.
    texto(text.getString(), x, y);
    return super.drawString(font, text, x, y, color, shadow);
  }

  @Override
  public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
    StringBuilder sb = new StringBuilder();
    // Collects the code points in order, ignoring styles; returning true visits the whole
    // sequence.
    text.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
    texto(sb.toString(), x, y);
    return super.drawString(font, text, x, y, color, shadow);
  }

  @Override
  public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
    // Both corners are transformed, so the recorded size includes scale: at scale 0.5 a 32x16 blit
    // at (0, 0) records a size of 16x8.
    Vector3f a = em(x, y), b = em(x + w, y + h);
    imagens.add(new Imagem(tex.toString(), Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y),
        RenderSystem.getShaderColor()[3]));
  }

  List<String> textos() {
    return textos.stream().map(Texto::texto).toList();
  }

  /**
   * The first text drawn that is exactly equal to s, or null when none was drawn.
   */
  Texto texto(String s) {
    return textos.stream().filter(t -> t.texto().equals(s)).findFirst().orElse(null);
  }

  /**
   * Every blit of the texture, in drawing order; textura is matched against the "namespace:path"
   * form.
   */
  List<Imagem> imagens(String textura) {
    return imagens.stream().filter(i -> i.textura().equals(textura)).toList();
  }
}
