/*
 * Shows a death screen on the HUD from a JSON payload that the client receives through set(). The
 * parsed payload and its arrival time are kept in static state, and render reads them each frame
 * to drive the fade-in, the slide and the respawn countdown. Without a killer name it draws a
 * plain "you died" message; with one it draws a bottom panel with the match score, the weapon and
 * the distance, plus a killer banner with face, rank and Decor styling. marcado lets other code
 * pick out the killer's player entity while the overlay is up.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Overlay de morte: banner do assassino e contagem para voltar. */
public final class DeathOverlay {

    /**
     * A null value hides the overlay; the field is set only when "ativo" is true.
     */
    private static JsonObject data;
    /**
     * Reset on every set(), so each new payload restarts the fade-in and the countdown.
     */
    private static long shownAt;

    private DeathOverlay() {
    }

    /** Recebe {@code {"ativo":bool,"assassino":..,"voce":..,...}}. */
    public static void set(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // An inactive payload clears the data, but the timestamp is updated anyway.
            data = o.get("ativo").getAsBoolean() ? o : null;
            shownAt = Util.getMillis();
        } catch (Exception ignored) {
            // A parse error, a payload that is not an object, or a missing "ativo" key (get
            // returns null, so the next call throws) all hide the overlay.
            data = null;
        }
    }

    static boolean showing() {
        // The data must be present and the client must be in a match; after leaving the match the
        // overlay hides without clearing its data.
        return data != null && ClientUi.inMatch;
    }

    /** Indica se a entidade é o jogador assassino mostrado no overlay. */
    public static boolean marcado(Entity e) {
        // The killer is matched by exact, case-sensitive profile name.
        return showing() && e instanceof Player p && data.has("assassino")
                && p.getGameProfile().getName().equals(data.get("assassino").getAsString());
    }

    static void render(GuiGraphics g) {
        if (!showing()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = g.guiWidth(), h = g.guiHeight();

        long passedMs = Util.getMillis() - shownAt;
        // entra goes from 0 to 1 over 250 ms. At 125 ms it is 0.5, which makes the vignette alpha
        // va equal to 56.
        float entra = Math.min(1f, passedMs / 250f); // fade-in/slide rápido
        int va = (int) (112 * entra);
        // vinheta vermelha nas bordas
        g.fillGradient(0, 0, w, h / 4, (va << 24) | 0x8A1A10, 0x008A1A10);
        // The top quarter fades from va to transparent going down, and the bottom quarter mirrors
        // it going up.
        g.fillGradient(0, h * 3 / 4, w, h, 0x008A1A10, (va << 24) | 0x8A1A10);

        // The countdown defaults to 5 seconds and uses whole seconds; with 5 s and 2600 ms elapsed
        // it shows 3, and it never goes below 0.
        int seconds = data.has("segundos") ? data.get("segundos").getAsInt() : 5;
        int remaining = Math.max(0, seconds - (int) (passedMs / 1000L));

        // Without "assassino" only the centred message and countdown are drawn.
        if (!data.has("assassino")) {
            center(g, font, "VOCÊ MORREU", w / 2, h / 2 - 20, 2f, 0xFFFF5A1F);
            center(g, font, "Renascendo em " + remaining + " s", w / 2, h / 2 + 4, 1f, 0xFFE5E9ED);
            return;
        }

        // Faixa inferior: resumo do confronto à esquerda, banner do assassino à direita.
        final int H = 74, my = h - H - 34;
        // The panel slides up from 20 px below its rest position as entra reaches 1. It is 74 px
        // tall and ends 34 px above the bottom edge.
        int yo = (int) (20 * (1f - entra));
        g.fill(0, my + yo, w, my + H + yo, 0xE6080D14);
        g.fill(0, my + yo, w, my + yo + 1, 0xFFFF5A1F); // linha de luz no topo
        int cx = w / 2;
        // placar do confronto (você – ele)
        String ladoPlacar = data.get("voce").getAsInt() + " – " + data.get("ele").getAsInt();
        // lado da vítima (você): "VOCÊ"
        int leftX = cx - 150;
        // "voce", "ele", "arma", "distancia" and "vida" are read without has() checks, so the
        // payload must carry them whenever "assassino" is present.
        text(g, font, "VOCÊ", leftX - 40, my + yo + 12, 1.6f, 0xFFFF5A1F);
        text(g, font, ladoPlacar, leftX + 18, my + yo + 12, 1.6f, 0xFFFFFFFF);
        text(g, font, data.get("arma").getAsString(), leftX - 40, my + yo + 40, 1.0f, 0xFFE5E9ED);
        text(g, font, data.get("distancia").getAsInt() + " m de distância", leftX - 40, my + yo + 54,
                0.75f, 0xFF93A1B0);

        // banner do assassino (com o DECOR: nome gradiente/arco-íris + insígnia)
        int bx = cx + 10, bw = 190, by = my + yo + 10, bh = H - 20;
        g.fill(bx, by, bx + bw, by + bh, 0xFF1A1210);
        String killer = data.get("assassino").getAsString();
        Decor.Info kdecor = Decor.of(killer);
        // banner decorativo do assassino, sob escurecimento
        if (kdecor != null && kdecor.banner() != null) {
            Decor.banner(g, kdecor.banner(), bx, by, bw, bh, 1f);
            // A dark translucent wash drawn over the decorative banner keeps the text on top
            // readable.
            g.fill(bx, by, bx + bw, by + bh, 0x66080D14);
        }
        g.fill(bx, by, bx + 2, by + bh, 0xFFFF5A1F); // filete lateral
        // With no connection, or no tab-list entry for the killer, a grey 36 px square takes the
        // place of the face.
        PlayerInfo info = mc.getConnection() == null
                ? null : mc.getConnection().getPlayerInfo(killer);
        if (info != null) {
            PlayerFaceRenderer.draw(
                    g, info.getSkin(), bx + 8, by + 9, 36);
        } else {
            g.fill(bx + 8, by + 9, bx + 44, by + 45, 0xFF2A3644);
        }
        int patente = data.has("patente") ? data.get("patente").getAsInt() : 1;
        // If no rank icon is drawn, the rank number is shown in its place.
        if (!Patentes.icone(g, patente, bx + 50, by + 8, 18)) {
            text(g, font, String.valueOf(patente), bx + 52, by + 12, 0.9f, 0xFFFF7A45);
        }
        text(g, font, Patentes.nome(patente).toUpperCase(), bx + 72, by + 10, 0.6f, 0xFF93A1B0);
        int team = data.has("time") ? data.get("time").getAsInt() : -1;
        // Team 1 is blue; any other value, including a missing key (−1), is orange. The team
        // colour is then passed to Decor.corNome together with the current time.
        int tcol = team == 1 ? 0xFF3FA9F5 : 0xFFFF7A45;
        float killerNameX = bx + 72;
        // Insígnia antes do nome + nome gradiente/arco-íris (Decor).
        if (kdecor != null && kdecor.insignia() != null) {
            Decor.insignia(g, kdecor.insignia(), killer, (int) killerNameX, by + 17, 13);
            killerNameX += 15;
        }
        text(g, font, killer, killerNameX, by + 19, 1.1f, Decor.corNome(kdecor, System.currentTimeMillis(), tcol));
        // rótulo de rank do assassino, depois do nome
        float x = killerNameX + font.width(killer) * 1.1f + 4;
        String rotKill = kdecor == null ? null : Decor.rotulo(kdecor.rank());
        if (rotKill != null) {
            // The label box is the text width at 0.7 scale plus 6 px of padding.
            int rw = (int) (font.width(rotKill) * 0.7f) + 6;
            g.fill((int) x, by + 19, (int) x + rw, by + 28, Decor.corRank(kdecor.rank(), System.currentTimeMillis()));
            text(g, font, rotKill, x + 3, by + 20.5f, 0.7f, 0xFF0A0F15);
        }
        text(g, font, "Vida restante: " + data.get("vida").getAsInt(),
                bx + 50, by + 38, 0.75f, 0xFFC9D2DB);
        center(g, font, "Voltando em " + remaining + " s", cx, h - 24, 0.9f, 0xFFE5E9ED);
        text(g, font, "ASSASSINO", cx - font.width("ASSASSINO") / 2f, 40, 1f, 0xFFFF3B30);
    }

    /**
     * The scale is applied through the pose after translating, so x and y stay in unscaled GUI
     * pixels. The push and pop restore the pose for the next call.
     */
    private static void text(GuiGraphics g, Font font, String s, float x, float y, float sc, int color) {
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(x, y, 0);
        ps.scale(sc, sc, 1f);
        g.drawString(font, s, 0, 0, color, true);
        ps.popPose();
    }

    private static void center(GuiGraphics g, Font font, String s, int cx, int y, float sc, int color) {
        // Centres the text by subtracting half of its scaled width.
        text(g, font, s, cx - font.width(s) * sc / 2f, y, sc, color);
    }
}
