package br.com.lanromex.ui.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Artes .png nos cards: config/rizomaui/{pasta}/{id}.png ou
 * assets/rizomaui/textures/{pasta}/{id}.png, carregadas uma vez por spec. */
final class Splash {

	/**
	 * The registered texture id plus the source pixel size used for the UV math.
	 */
	private record Tex(ResourceLocation id, int w, int h) {
	}

	/**
	 * Keyed by spec. computeIfAbsent does not store a null result, so a missing art is loaded
	 * again on every draw.
	 */
	private static final Map<String, Tex> CACHE = new HashMap<>();

	private Splash() {
	}

	/** Desenha a arte CENTRALIZADA em 'fit' (sem cortar). false se não existir. */
	static boolean draw(GuiGraphics g, String inspect, int x, int y, int fitW, int fitH) {
		if (inspect == null || inspect.isEmpty()) return false;
		Tex t = CACHE.computeIfAbsent(inspect, Splash::load);
		if (t == null) return false;
		// Contain: the smaller ratio keeps the whole image. For example, 200×100 into 100×100
		// gives scale 0.5, draws 100×50 and offsets y by 25.
		float scale = Math.min((float) fitW / t.w, (float) fitH / t.h);
		int dw = Math.round(t.w * scale);
		int dh = Math.round(t.h * scale);
		RenderSystem.enableBlend();
		g.blit(t.id, x + (fitW - dw) / 2, y + (fitH - dh) / 2,
				dw, dh, 0f, 0f, t.w, t.h, t.w, t.h);
		RenderSystem.disableBlend();
		return true;
	}

	/** COBRE o rect (cover) recortando do CENTRO — sem distorcer.
	 * false se não existir arte. */
	static boolean drawCover(GuiGraphics g, String inspect, int x, int y, int w, int h) {
		if (inspect == null || inspect.isEmpty()) return false;
		Tex t = CACHE.computeIfAbsent(inspect, Splash::load);
		if (t == null) return false;
		// Cover: the larger ratio fills the rect and the excess is cut evenly from both sides. For
		// example, 200×100 into 100×100 gives scale 1 and a 100×100 source window at u = 50, v =
		// 0.
		float scale = Math.max((float) w / t.w, (float) h / t.h);
		float cw = w / scale;
		float ch = h / scale;
		float u = (t.w - cw) / 2f;
		float v = (t.h - ch) / 2f;
		RenderSystem.enableBlend();
		// The source window is truncated to whole pixels.
		g.blit(t.id, x, y, w, h, u, v, (int) cw, (int) ch, t.w, t.h);
		RenderSystem.disableBlend();
		return true;
	}

	/** Spec da arte: primeiro config/rizomaui/{pasta}/{id}.png no disco, senão
	 * assets/rizomaui/textures/{pasta}/{id}.png; sem nenhum dos dois, null. */
	static String file(String pasta, String id) {
		Path arte = Minecraft.getInstance().gameDirectory.toPath()
				.resolve("config").resolve("rizomaui").resolve(pasta).resolve(id + ".png");
		try {
			if (Files.isRegularFile(arte))
				// mtime no spec: arquivo substituído → spec novo → textura nova
				return "file:" + arte + "|" + Files.getLastModifiedTime(arte).toMillis();
		} catch (IOException ignored) {
			// sem arte no disco: cai no assets
		}
		// só IDs seguros viram caminho de assets
		if (!id.matches("[a-z0-9_-]+"))
			return null;
		ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/" + pasta + "/" + id + ".png");
		return Minecraft.getInstance().getResourceManager().getResource(rl).isPresent()
				? "rizomaui:" + pasta + "/" + id : null;
	}

	private static Tex load(String src) {
		if (src.startsWith("file:")) { // "file:<caminho>|<mtime>"
			// The path lies between the 5-character "file:" prefix and the last '|', so a '|'
			// inside the path itself is kept.
			try (InputStream in = Files.newInputStream(Path.of(src.substring(5, src.lastIndexOf('|'))))) {
				NativeImage img = NativeImage.read(in);
				// The "f" prefix keeps disk textures apart from asset textures that have the same
				// hash.
				ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rizomaui", "splash/f" + Integer.toHexString(src.hashCode()));
				DynamicTexture dyn = new DynamicTexture(img);
				dyn.setFilter(true, false); // bilinear, sem mipmap
				Minecraft.getInstance().getTextureManager().register(id, dyn);
				return new Tex(id, img.getWidth(), img.getHeight());
			} catch (Exception e) {
				System.err.println("[LanromexUI] Arte inválida: " + src + " (" + e + ")");
				return null;
			}
		}
		try {
			ResourceLocation spec = ResourceLocation.parse(src);
			String recurso = spec.getPath();
			// Short specs are completed, so "tacz:gun/hud/ak47" becomes
			// tacz:textures/gun/hud/ak47.png.
			if (!recurso.startsWith("textures/")) recurso = "textures/" + recurso;
			if (!recurso.endsWith(".png")) recurso = recurso + ".png";
			NativeImage img = null;
			var res = Minecraft.getInstance().getResourceManager()
					.getResource(ResourceLocation.fromNamespaceAndPath(spec.getNamespace(), recurso));
			if (res.isPresent()) {
				try (var in = res.get().open()) {
					img = NativeImage.read(in);
				}
			} else {
				// pacotes do TACZ no disco (pasta tacz/): procura o asset em cada um
				Path pastaTacz = Minecraft.getInstance().gameDirectory.toPath().resolve("tacz");
				if (Files.isDirectory(pastaTacz)) {
					try (var addons = Files.newDirectoryStream(pastaTacz)) {
						for (Path addon : addons) {
							Path arquivo = addon.resolve("assets").resolve(spec.getNamespace()).resolve(recurso);
							if (Files.isRegularFile(arquivo)) {
								try (var in = Files.newInputStream(arquivo)) {
									img = NativeImage.read(in);
								}
								break;
							}
						}
					}
				}
			}
			// Neither the resource manager nor any tacz folder had the file.
			if (img == null) return null;
			int w = img.getWidth();
			int h = img.getHeight();
			// id de textura derivado do spec completo
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rizomaui", "splash/" + Integer.toHexString(src.hashCode()));
			DynamicTexture dyn = new DynamicTexture(img);
			// filtro bilinear só para artes do próprio namespace
			if (spec.getNamespace().equals("rizomaui")) dyn.setFilter(true, false);
			Minecraft.getInstance().getTextureManager().register(id, dyn);
			return new Tex(id, w, h);
		} catch (Exception e) {
			System.err.println("[LanromexUI] Arte não encontrada: " + src + " (" + e + ")");
			return null;
		}
	}
}
