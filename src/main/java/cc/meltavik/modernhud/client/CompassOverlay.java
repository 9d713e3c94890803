package cc.meltavik.modernhud.client;

import br.com.lanromex.ui.client.ClientUi;
import br.com.lanromex.ui.client.MarcadoresCliente;
import br.com.lanromex.ui.client.TabBoard;

import cc.meltavik.modernhud.config.HudConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Bússola no topo da tela: uma fita horizontal com os pontos cardeais que desliza conforme
 * o jogador gira, coordenadas e dimensão nas laterais, e uma caixa central com a direção em
 * graus e o bioma.
 */
public class CompassOverlay implements LayeredDraw.Layer {

    /**
     * Order runs clockwise from north in 45° steps, so index = degrees / 45. Both the tape labels
     * and the direction box index it that way.
     */
    private static final String[] CARDINALS =
            {"N", "NE", "L", "SE", "S", "SO", "O", "NO"};

    // A fita mostra só ±60° em volta do heading
    private static final double VISIBLE_DEGREES = 120.0;

    /**
     * Cached biome text. It stays empty until the first lookup.
     */
    private String biomeName = "";
    /**
     * Starts at 0, so the first call to biome() always refreshes the cache.
     */
    private long biomeCheckedAt;

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (mc.options.hideGui || player == null || mc.level == null) {
            return;
        }
        Font font = mc.font;
        int y = HudConfig.compassOffsetY;   // linha da fita de graus
        // Com o placar de tab ativo a bússola desce; senão salta anúncios ou barras de boss
        if (TabBoard.live()) {
            // The tab board is drawn across the top, so the tape is pushed to at least y = 30.
            y = Math.max(y, 30);
        } else if (HudConfig.bossBannerEnabled && BossBanners.available()) {
            // anúncio personalizado do mob de boss — as barras vanilla ficam ocultas embaixo
            y = BossBanners.render(g, font, y);
        } else {
            // A value of -1 means no vanilla boss bar was drawn in the last 150 ms.
            int bossBottom = HudLayerHooks.bossBarsBottom();
            if (bossBottom >= 0) {
                y = Math.max(y, bossBottom + 2);
            }
        }
        // Em partida a bússola some; só volta quando a partida acaba
        if (!HudConfig.compassEnabled || ClientUi.inMatch) {
            // This return comes after the boss banner branch, so banners still render when the
            // compass is disabled or during a match.
            return;
        }

        // heading: yaw + 180, em [0, 360)
        double heading = Mth.positiveModulo(
                player.getViewYRot(deltaTracker.getGameTimeDeltaPartialTick(false)) + 180.0,
                360.0);

        int width = HudConfig.compassWidth;
        int cx = g.guiWidth() / 2;
        // For example, a width of 240 gives 2 px per degree and half = 120 px = 60°, which is
        // exactly the visible edge.
        double pxPerDeg = width / VISIBLE_DEGREES;
        int half = width / 2;

        // From here on, y is the tape's top edge. The pointer chevrons sit just above y and just
        // below bottom.
        y += 4;                 // topo da fita graduada
        int bottom = y + 12;    // ponta inferior, do outro lado da caixa

        // Marcas: tick a cada 5° e letra + numérico a cada 15°, todos com a mesma fração
        // de largura como alpha (na borda da faixa quase somem, antes de serem cortados)
        for (int a = (int) Math.floor((heading - 60.0) / 5.0) * 5; a <= heading + 60.0; a += 5) {
            // Multiples of 15 are skipped here because the label loop below draws them. floorMod
            // keeps negative angles correct.
            if (Math.floorMod(a, 15) == 0) {
                continue;
            }
            double dx = (a - heading) * pxPerDeg;
            if (Math.abs(dx) > half) {
                continue;
            }
            // Ticks peak at alpha 112, dimmer than the labels.
            int alpha = edgeAlpha(Math.abs(dx) / half) * 112 / 255;
            // Fragments with alpha 4 or less are not worth drawing.
            if (alpha > 4) {
                g.fill(cx + (int) Math.round(dx), y + 5,
                        cx + (int) Math.round(dx) + 1, y + 6, alpha << 24 | 0x00FFFFFF);
            }
        }
        int first = (int) Math.floor((heading - 60.0) / 15.0) * 15;
        int last = (int) Math.ceil((heading + 60.0) / 15.0) * 15;
        for (int a = first; a <= last; a += 15) {
            double dx = (a - heading) * pxPerDeg;
            if (Math.abs(dx) > half) {
                continue;
            }
            int x = cx + (int) Math.round(dx);
            int alpha = edgeAlpha(Math.abs(dx) / half);
            if (alpha <= 4) {
                continue;
            }
            int deg = Math.floorMod(a, 360);
            // Every 45° gets a letter. deg / 45 is always 0..7 here.
            if (deg % 45 == 0) {
                // Cardeais e colaterais em negrito branco
                Component letter = Component.literal(CARDINALS[deg / 45])
                        .withStyle(ChatFormatting.BOLD);
                g.drawString(font, letter, x - font.width(letter) / 2, y + 1,
                        alpha << 24 | 0x00FFFFFF, true);
            } else {
                drawScaled(g, font, Integer.toString(deg), x, y + 2, 0.85F,
                        alpha << 24 | 0x00E6ECF2);
            }
        }

        // Marcadores do diário sobre a fita; o texto devolvido, se houver, ocupa a caixa do bioma
        String atribuicao = MarcadoresCliente.bussola(g, cx, y, half, heading, pxPerDeg);

        // Ponteiro-chevron + divisores do segmento central
        int pointer = 0xE6FFFFFF;
        g.fill(cx - 2, y - 3, cx + 3, y - 2, pointer);
        g.fill(cx - 1, y - 2, cx + 2, y - 1, pointer);
        g.fill(cx, y - 1, cx + 1, y, pointer);
        g.fill(cx, bottom, cx + 1, bottom + 1, pointer);
        g.fill(cx - 1, bottom + 1, cx + 2, bottom + 2, pointer);
        g.fill(cx - 2, bottom + 2, cx + 3, bottom + 3, pointer);

        if (HudConfig.compassShowBiome) {
            // Laterais: X/Z à esquerda, Y/dimensão à direita
            int sub = 0xA0D6DEE6;
            String x = "X " + player.getBlockX();
            String z = "Z " + player.getBlockZ();
            String yy = "Y " + player.getBlockY();
            String dim = mc.level.dimension().location().getPath().toUpperCase(Locale.ROOT);
            // The side slots are 4 px outside the tape. The left texts are right-aligned by
            // subtracting their width at 0.6 scale.
            int leftSlot = cx - half - 4;
            int rightSlot = cx + half + 4;
            float s = 0.6F;
            drawScaledLeft(g, font, x, leftSlot - (int) (font.width(x) * s), y + 1, s, sub);
            drawScaledLeft(g, font, z, leftSlot - (int) (font.width(z) * s), y + 7, s, sub);
            drawScaledLeft(g, font, yy, rightSlot, y + 1, s, sub);
            drawScaledLeft(g, font, dim, rightSlot, y + 7, s, sub);
        }

        // Segmento central em duas caixas do HudPanel: direção e graus à esquerda e bioma
        // à direita. Um marcador do diário ocupa a caixa do bioma, que muda de tom quando
        // o alvo está fixado.
        int headingDeg = (int) Math.round(heading) % 360;
        // Rounding can reach 8 (heading ≥ 337.5) or 360, so % 8 and % 360 wrap those back to N and
        // 0.
        Component dir = Component.literal(CARDINALS[(int) Math.round(heading / 45.0) % 8]
                + " " + headingDeg).withStyle(ChatFormatting.BOLD);
        // Marker text, when present, takes the biome box even if biome display is off.
        String biome = atribuicao != null ? atribuicao
                : HudConfig.compassShowBiome ? biome(mc, player) : "";
        int h = 12;
        int boxY = bottom + 4;
        int dirW = font.width(dir) + HudPanel.padding() * 2;
        // With no text, the second box and its 2 px gap are dropped, so the direction box is
        // centred alone.
        int biomeW = biome.isEmpty() ? 0 : font.width(biome) + HudPanel.padding() * 2;
        int gap = biome.isEmpty() ? 0 : 2;
        // Centres the combined width of both boxes on cx.
        int boxX = cx - (dirW + gap + biomeW) / 2;
        HudPanel.draw(g, boxX, boxY, dirW, h, 0, 22.0);
        HudPanel.drawFullBorder(g, boxX, boxY, dirW, h, 0x00FFFFFF, 75);
        g.drawString(font, dir, boxX + HudPanel.padding(), boxY + 2, 0xFFFFFFFF, true);
        if (!biome.isEmpty()) {
            int bx = boxX + dirW + gap;
            // The pinned tint only applies while a marker text fills the box.
            boolean fixo = atribuicao != null && MarcadoresCliente.alvoFixo;
            HudPanel.draw(g, bx, boxY, biomeW, h, fixo ? 0x00C59BFF : 0x00B4BCC4,
                    fixo ? 70 : atribuicao != null ? 44 : 32);
            g.drawString(font, biome, bx + HudPanel.padding(), boxY + 2,
                    atribuicao != null ? 0xFFFFFFFF : 0xFFE6ECF2, true);
        }

        // Dica única de fixar, bem discreta, embaixo do segmento
        String dica = MarcadoresCliente.dicaFixar();
        if (dica != null) {
            float s = 0.7F;
            drawScaledLeft(g, font, dica, cx - (int) (font.width(dica) * s / 2), boxY + h + 3,
                    s, 0xB0C9D0D6);
        }
    }

    /** Texto escalado ancorado no canto superior esquerdo. */
    private static void drawScaledLeft(GuiGraphics g, Font font, String text,
                                       int x, int y, float scale, int argb) {
        // The push/pop pair keeps the translate and scale from leaking into later draws.
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0.0F);
        pose.scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, argb, false);
        pose.popPose();
    }

    /**
     * Alpha da fita perto da borda: sólido até 60% da meia-faixa e queda suave até 0 na borda.
     *
     * @param dist distância do centro em [0, 1] (1 = borda da faixa)
     * @return alpha em [0, 255]
     */
    private static int edgeAlpha(double dist) {
        // Example: dist 0.8 gives t = 0.5 and alpha round(255 × 0.75) = 191. Alpha reaches 0 at
        // dist 1.
        if (dist <= 0.6) {
            return 255;
        }
        double t = Math.min(1.0, (dist - 0.6) / 0.4);
        return (int) Math.round(255.0 * (1.0 - t * t));
    }

    /** Escala {@code alpha} por 1 - m², limitado a [0, 255]. */
    private static int fade(double m, int alpha) {
        return Math.max(0, Math.min(255, (int) Math.round(alpha * Math.max(0.0, 1.0 - m * m))));
    }

    /** Texto escalado mantendo a posição central. */
    private static void drawScaled(GuiGraphics g, Font font, String text, int cx, int y, float scale, int argb) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(cx, y, 0.0F);
        pose.scale(scale, scale, 1.0F);
        // The offset is in scaled units, so the text stays centred on cx at any scale.
        g.drawString(font, text, -font.width(text) / 2, 0, argb, false);
        pose.popPose();
    }

    /** Bioma do jogador, com cache de meio segundo. */
    private String biome(Minecraft mc, LocalPlayer player) {
        long now = System.currentTimeMillis();
        // Uses wall-clock time, so the biome lookup and translation run at most once every 500 ms.
        if (now - biomeCheckedAt > 500) {
            biomeCheckedAt = now;
            // Builds the key biome.<namespace>.<path>. A biome with no key gives "", and then no
            // biome box is drawn.
            biomeName = mc.level.getBiome(player.blockPosition()).unwrapKey()
                    .map(key -> Component.translatable("biome." + key.location().getNamespace()
                            + "." + key.location().getPath()).getString())
                    .orElse("");
        }
        return biomeName;
    }
}
