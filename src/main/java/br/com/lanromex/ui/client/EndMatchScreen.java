/*
 * Builds an end-of-match results screen from a JSON string and redraws it every frame in one of
 * three layouts chosen by the mode field: team scores, a free-for-all podium, or a weapon-progress
 * ladder. The constructor parses match totals, one row per player and a list of timed kills, then
 * sorts the players once so that index 0 is the top-ranked player the layouts build on. On the
 * first frame, draw plays a result sound and triggers narration, then every frame paints the
 * animated smoke background and hands off to the mode's layout. Each layout combines shared pieces
 * such as the header, player previews, a cumulative kill chart, a reward panel and animated
 * buttons. The buttons store their hit boxes in fields that click reads to queue again or leave.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/** Fim de partida (TDM, FFA e GunGame). */
public class EndMatchScreen extends LauncherBase {

    /**
     * Plain 0xRRGGBB values with no alpha byte; callers OR in 0xFF000000 or a computed alpha
     * before drawing.
     */
    private static final int BLUE = 0x4C8DFF, RED = 0xFF5A5A, GOLD = 0xFFC83D, SILVER = 0xC0C7CF, BRONZE = 0xC98A4B,
            GREY = 0x6E7F90, GREEN = 0x7CE38B;

    /**
     * Missing string keys in the JSON become empty strings and missing numeric keys become 0, so
     * these fields are never null.
     */
    private final String mode, modeName, map, summary, you;
    private final int seconds, goal, blue, red;

    /**
     * One parsed entry of the "jogadores" array; outcome is compared against "WIN", "LOSE" and
     * "DRAW", and level drives both the gungame ranking and its weapon count.
     */
    private record PlayerRow(String name, int team, int kills, int deaths, int damage, int level, String kit,
            String outcome, long coins, long cash, ItemStack weapon) {}
    /**
     * Sorted in the constructor and only read afterwards, so list position is the ranking used for
     * podium places, the MVP star and the chart's top three.
     */
    private final List<PlayerRow> players = new ArrayList<>();
    /** abates (tempo, time) e o nome do autor, paralelos */
    private final List<int[]> kills = new ArrayList<>();
    /**
     * Same index as kills: killers.get(i) is the name of whoever made kills.get(i), which holds
     * {second of the match, team}; the name is "" when the entry gives none.
     */
    private final List<String> killers = new ArrayList<>();

    /**
     * Start time for every animation on this screen: the smoke drift, the staggered button
     * entrance, the glow pulse and the sheen sweep.
     */
    private final long openedAt = Util.getMillis();
    /**
     * Rewritten on every frame by buttons() and read by click(); menuBox is null whenever only one
     * button is laid out.
     */
    private int[] againBox, menuBox;
    /**
     * Keeps the result sound and narration to the first draw call instead of every frame.
     */
    private boolean played;

    /**
     * Parses the match JSON. Top-level scalars are optional, but "jogadores" and each player's
     * time, abates, mortes, dano, nivel, coins and cash are read without a has() check, so they
     * must be present. After parsing, players are sorted in descending order by level in gungame
     * and by kills in other modes, with fewer deaths breaking ties; for example, two players with
     * 9 kills and 2 and 4 deaths rank in that order.
     */
    public EndMatchScreen(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        this.mode = str(root, "modo");
        this.modeName = str(root, "modoNome");
        this.map = str(root, "mapa");
        this.summary = str(root, "resumo");
        this.you = str(root, "voce");
        this.seconds = root.has("segundos") ? root.get("segundos").getAsInt() : 0;
        this.goal = root.has("meta") ? root.get("meta").getAsInt() : 0;
        this.blue = root.has("azul") ? root.get("azul").getAsInt() : 0;
        this.red = root.has("vermelho") ? root.get("vermelho").getAsInt() : 0;
        // Every player starts with ItemStack.EMPTY as the weapon, so npc() draws only the preview
        // for them.
        for (JsonElement el : root.getAsJsonArray("jogadores")) {
            JsonObject player = el.getAsJsonObject();
            JsonArray kit3d = player.has("kit3d") ? player.getAsJsonArray("kit3d") : new JsonArray();
            ItemStack weapon = ItemStack.EMPTY;
            this.players.add(new PlayerRow(str(player, "nome"), player.get("time").getAsInt(),
                    player.get("abates").getAsInt(), player.get("mortes").getAsInt(),
                    player.get("dano").getAsInt(), player.get("nivel").getAsInt(), str(player, "kit"),
                    str(player, "resultado"), player.get("coins").getAsLong(),
                    player.get("cash").getAsLong(), weapon));
        }
        // Each kill entry is an array of the form [seconds, team] or [seconds, team, killerName];
        // the two parallel lists always grow together, which keeps their indices aligned.
        if (root.has("abates")) {
            for (JsonElement el : root.getAsJsonArray("abates")) {
                JsonArray kill = el.getAsJsonArray();
                kills.add(new int[] {kill.get(0).getAsInt(), kill.get(1).getAsInt()});
                killers.add(kill.size() > 2 ? kill.get(2).getAsString() : "");
            }
        }
        // ranking
        players.sort(Comparator.comparingInt((PlayerRow p) -> mode.equals("gungame") ? -p.level : -p.kills)
                .thenComparingInt(p -> p.deaths));
    }

    /**
     * Returns "" instead of failing for a missing key, so string fields can be used with equals,
     * toUpperCase and width without null checks.
     */
    private static String str(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /**
     * Turns an SNBT string into an ItemStack. It uses the current level's registry access when a
     * world is loaded and the built-in registries otherwise. A null or empty input, a parse that
     * yields nothing, or any thrown error all return ItemStack.EMPTY.
     */
    private static ItemStack parse(String nbt) {
        if (nbt == null || nbt.isEmpty()) {
            return ItemStack.EMPTY;
        }
        try {
            return ItemStack.parse(
                    Minecraft.getInstance().level != null
                            ? Minecraft.getInstance().level.registryAccess()
                            : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY),
                    TagParser.parseTag(nbt)).orElse(ItemStack.EMPTY);
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Finds the viewing player by a case-insensitive name match against "voce". If there is no
     * match it falls back to the top-ranked player, and it returns null only when the player list
     * is empty.
     */
    private PlayerRow me() {
        for (PlayerRow p : players) {
            if (p.name.equalsIgnoreCase(you)) {
                return p;
            }
        }
        return players.isEmpty() ? null : players.get(0);
    }

    /**
     * Formats the match length as minutes and zero-padded seconds, for example 125 seconds gives
     * "2:05".
     */
    private String time() {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Frame entry point: one-time sound and narration, then the background, then the layout picked
     * by mode, where anything other than "tdm" or "gungame" (including an empty mode) falls
     * through to the FFA layout.
     */
    @Override
    protected void draw(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Milliseconds since opening divided by 50, so one unit is about a twentieth of a second;
        // the smoke drift speeds below are tuned to this unit.
        float t = (Util.getMillis() - openedAt) / 50f; // ~ticks de UI
        // The flag is set before the sound and narration calls, so an exception in either still
        // prevents them from repeating on the next frame.
        if (!played) {
            played = true;
            PlayerRow me = me();
            boolean won = me != null && me.outcome.equals("WIN");
            play(won ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.NOTE_BLOCK_BASS.value(),
                    won ? 1f : 0.6f, 0.8f);
            // narração do resultado
            if (me != null && "ffa".equals(mode)) {
                // Best kill count among all other players, passed to the FFA narration so it can
                // compare the viewer's score against the closest rival.
                int others = 0;
                for (PlayerRow p : players) {
                    if (p != me) {
                        others = Math.max(others, p.kills);
                    }
                }
                Narrador.resultFfa(me.outcome, me.kills, others, goal);
            } else if (me != null) {
                // Team modes get the team scores and the viewer's team so the narration can
                // describe the final score from that side.
                Narrador.result(mode, me.outcome, me.team, blue, red, goal);
            }
        }
        smoke(graphics, t);
        switch (mode) {
            case "tdm" -> tdm(graphics, mouseX, mouseY, t);
            case "gungame" -> gunGame(graphics, mouseX, mouseY, t);
            default -> ffa(graphics, mouseX, mouseY, t);
        }
    }

    // --- fundo: fumaça animada ---

    private void smoke(GuiGraphics graphics, float t) {
        // Repaints the full viewport every frame: a vertical dark gradient, then three translucent
        // blobs that drift slowly on sine and cosine waves.
        graphics.fillGradient(0, 0, vw, vh, 0xFF1C2834, 0xFF0A0F15);
        // With t in 50 ms units, sin(t * 0.004) completes a cycle about every 1571 units, roughly
        // 78 seconds, so the drift is barely noticeable frame to frame.
        blob(graphics, -60 + (float) Math.sin(t * 0.004) * 20, vh + 20, 300, 180, 0x6E7F90, 0.30f);
        blob(graphics, vw + 60 + (float) Math.cos(t * 0.003) * 25, vh + 30, 340, 200, 0x56677A, 0.28f);
        blob(graphics, vw / 2f + (float) Math.sin(t * 0.002) * 40, -80, 260, 140, 0x3E4E60, 0.30f);
    }

    // approximates the centre of a radial gradient by stacking scaled ellipses
    private static void blob(GuiGraphics graphics, float cx, float cy, float rx, float ry, int rgb, float alpha) {
        // Layers run from the largest (k = 1) down to the smallest, so smaller, more opaque
        // ellipses are drawn on top and the overlap brightens toward the centre.
        int layers = 14;
        for (int i = layers; i >= 1; i--) {
            float k = i / (float) layers;
            // Opacity grows as layers shrink; the outermost layer has k = 1 and gets alpha 0, so
            // it is skipped. For example, with alpha 0.30 and i = 7, k = 0.5 gives 255 * 0.3 * 0.5
            // * 0.35 ≈ 13.
            int a = (int) (255 * alpha * (1 - k) * 0.35f);
            if (a <= 0) {
                continue;
            }
            float rxi = rx * k, ryi = ry * k;
            // GuiGraphics has no ellipse — each one is drawn as horizontal strips
            for (int row = -8; row <= 8; row++) {
                float dy = row / 8f;
                // Half-width of the strip from the ellipse equation x = rx * sqrt(1 - y²) at the
                // normalised row height dy, which runs from -1 to 1 across the 17 rows.
                float dx = rxi * (float) Math.sqrt(Math.max(0, 1 - dy * dy));
                // Rows are ryi / 8 apart and each strip is ryi / 8 + 1 pixels tall, so
                // neighbouring strips overlap by a pixel and leave no gaps between them.
                graphics.fill((int) (cx - dx), (int) (cy + dy * ryi),
                        (int) (cx + dx), (int) (cy + dy * ryi + ryi / 8f + 1), (a << 24) | rgb);
            }
        }
    }

    // --- componentes ---

    private void header(GuiGraphics graphics, String title, String blueOrLead, int leftColor, String sep,
            String redOrRest, int rightColor, String sub, int subColor) {
        // Small centred title on top, then a large score line built from up to three pieces, then
        // an optional subtitle; empty sep, redOrRest or sub strings are skipped and take up no
        // width.
        text(graphics, title, (vw - width(title, 0.75f, true)) / 2f, 14, 0.75f, 0xFF93A1B0, true, false);
        float big = 2.4f;
        // The separator's width includes 12 extra pixels, giving 6 pixels of padding on each side,
        // since it is drawn at ax + w1 + 6.
        int w1 = width(blueOrLead, big, true), w2 = sep.isEmpty() ? 0 : width(sep, 1.4f, true) + 12,
                w3 = redOrRest.isEmpty() ? 0 : width(redOrRest, big, true);
        // Centres the combined width of all three pieces, so the score line stays centred whether
        // it has one, two or three parts.
        float ax = (vw - (w1 + w2 + w3)) / 2f;
        text(graphics, blueOrLead, ax, 24, big, 0xFF000000 | leftColor, true, true);
        if (!sep.isEmpty()) {
            text(graphics, sep, ax + w1 + 6, 30, 1.4f, 0xFF7D8894, true, false);
        }
        if (!redOrRest.isEmpty()) {
            text(graphics, redOrRest, ax + w1 + w2, 24, big, 0xFF000000 | rightColor, true, true);
        }
        if (!sub.isEmpty()) {
            text(graphics, sub, (vw - width(sub, 1f, true)) / 2f, 48, 1.0f, subColor, true, false);
        }
    }

    /** NPC do jogador e arma na mão. */
    private void npc(GuiGraphics graphics, PlayerRow player, float x, float y, float w, float h, int color, float partialTick) {
        // Gradient card behind the model that goes from transparent at the top to the tint colour
        // at 0x40 alpha at the bottom.
        graphics.fillGradient((int) x, (int) y, (int) (x + w), (int) (y + h), 0, 0x40000000 | color);
        // Fits the model both ways: at most 55% of the card width and no taller than about the
        // card height divided by 2.1.
        float size = Math.min(w * 0.55f, h / 2.1f);
        float feetY = y + h - 3;
        PlayerPreview.draw(graphics, player.name, x + w / 2f, feetY, size, 18, partialTick, false);
        if (!player.weapon.isEmpty()) {
            // holds the weapon roughly at the NPC's hands
            PoseStack pose = graphics.pose();
            pose.pushPose();
            // The item is scaled with the model (size / 22) but never below 1, and it is moved to
            // z = 300 so it renders in front of the model.
            float s = Math.max(1f, size / 22f);
            pose.translate(x + w / 2f - size * 0.75f, feetY - size * 1.05f, 300);
            pose.scale(s, s, 1);
            graphics.renderItem(player.weapon, 0, 0);
            pose.popPose();
        }
    }

    /**
     * Draws a line chart: five horizontal grid lines, one polyline for each int[] series with the
     * colour at the same index in colors, and six time labels under the plot. Every series should
     * have the same length as the first one, and colors must be at least as long as lines.
     */
    private void chart(GuiGraphics graphics, int cx, int cy, int cw, int ch, List<int[]> lines, List<Integer> colors) {
        for (int i = 0; i <= 4; i++) {
            graphics.fill(cx, cy + ch * i / 4, cx + cw, cy + ch * i / 4 + 1, 0x1FA9C3DD);
        }
        // maxY starts at 1 so the vertical scaling never divides by zero when every series is all
        // zeros; maxT is at least 60 seconds and only affects the axis labels.
        int maxT = Math.max(60, seconds), maxY = 1;
        for (int[] line : lines) {
            for (int v : line) {
                maxY = Math.max(maxY, v);
            }
        }
        // With fewer than two buckets the segment loop does not run, so only the grid and the
        // labels appear.
        int buckets = lines.isEmpty() ? 0 : lines.get(0).length;
        for (int li = 0; li < lines.size(); li++) {
            int[] line = lines.get(li);
            int color = 0xFF000000 | colors.get(li);
            for (int b = 1; b < buckets; b++) {
                // Buckets are spread evenly across the width; with 12 buckets and cw = 220, each
                // segment covers 20 pixels.
                float ax0 = cx + (float) (b - 1) * cw / (buckets - 1);
                float ax1 = cx + (float) b * cw / (buckets - 1);
                float ay0 = cy + ch - (float) line[b - 1] * ch / maxY;
                float ay1 = cy + ch - (float) line[b] * ch / maxY;
                // Each segment is drawn as a run of 1×2 pixel dots, one for each horizontal pixel
                // it spans (at least one), linearly interpolated between the two bucket values.
                int steps = (int) Math.max(1, Math.abs(ax1 - ax0));
                for (int s = 0; s <= steps; s++) {
                    float k = s / (float) steps;
                    int px = (int) (ax0 + (ax1 - ax0) * k);
                    int py = (int) (ay0 + (ay1 - ay0) * k);
                    graphics.fill(px, py - 1, px + 1, py + 1, color);
                }
            }
        }
        // Labels divide maxT into fifths; for a 300-second match they read 0:00, 1:00 … 5:00, and
        // for a 30-second match maxT = 60 gives 0:00, 0:12 … 1:00.
        for (int i = 0; i <= 5; i++) {
            int sec = maxT * i / 5;
            String label = String.format("%d:%02d", sec / 60, sec % 60);
            text(graphics, label, cx + cw * i / 5f - width(label, 0.6f, false) / 2f,
                    cy + ch + 4, 0.6f, 0xFF5F6D7C, false, false);
        }
    }

    /**
     * Builds a cumulative kill count over 12 time buckets. A team of 0 or less matches any team,
     * and a null player matches any killer, otherwise the killer name is compared
     * case-insensitively.
     */
    private int[] series(int team, String player) {
        int buckets = 12, tMax = Math.max(1, seconds);
        int[] counts = new int[buckets];
        for (int i = 0; i < kills.size(); i++) {
            int[] kill = kills.get(i);
            if ((team <= 0 || kill[1] == team) && (player == null || killers.get(i).equalsIgnoreCase(player))) {
                // Maps a kill time to its first bucket by rounding up, then counts it in every
                // later bucket as well. Example with seconds = 300: a kill at 50 s gives ceil(50 *
                // 11 / 300) = ceil(1.83) = 2, so buckets 2 to 11 each go up by one. A kill later
                // than the match length is clamped to bucket 11.
                int from = Math.min(buckets - 1, (int) Math.ceil((double) (kill[0] * (buckets - 1)) / tMax));
                for (int b = from; b < buckets; b++) {
                    counts[b]++;
                }
            }
        }
        return counts;
    }

    /**
     * Translucent dark box with a thin light border, used behind the reward and progress sections.
     */
    private void panel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xC0080B0F);
        border(graphics, x, y, w, h, 0x38A9C3DD);
    }

    /**
     * A large value with a small grey caption 13 pixels below it.
     */
    private void stat(GuiGraphics graphics, float x, float y, String value, String label, int color) {
        text(graphics, value, x, y, 1.3f, color, true, false);
        text(graphics, label, x, y + 13, 0.55f, 0xFF93A1B0, false, false);
    }

    /**
     * In the two-button layout the primary button takes three fifths of the width left after the
     * 6-pixel gap, for example w = 197 gives 114 and 77.
     */
    private void buttons(GuiGraphics graphics, int x, int y, int w, int mouseX, int mouseY, boolean twoButtons) {
        if (twoButtons) {
            int a = (w - 6) * 3 / 5;
            againBox = botao(graphics, "» JOGAR NOVAMENTE", x, y, a, 17, true, mouseX, mouseY, 0);
            menuBox = botao(graphics, "SAIR", x + a + 6, y, w - a - 6, 17, false, mouseX, mouseY, 1);
        } else {
            againBox = botao(graphics, "» JOGAR NOVAMENTE", x, y, w, 17, true, mouseX, mouseY, 0);
            menuBox = null;
        }
    }

    /**
     * Botão animado: entrada escalonada pelo índice, pulso do glow na primária,
     * reflexo varrendo a cada poucos segundos e hover que levanta o botão.
     */
    private int[] botao(GuiGraphics graphics, String label, int x, int y, int w, int h, boolean primary,
            int mouseX, int mouseY, int idx) {
        // Each button starts to appear 600 ms after opening, delayed a further 120 ms per index,
        // and slides in over 350 ms.
        long elapsed = Util.getMillis() - openedAt;
        float age = (elapsed - 600 - idx * 120) / 350f;
        float a = Math.max(0, Math.min(1, age));
        // Cubic ease-out: 1 - (1 - a)³. For idx 1 at 900 ms, age = (900 - 600 - 120) / 350 ≈
        // 0.514, which eases to about 0.885.
        a = 1 - (1 - a) * (1 - a) * (1 - a);
        int[] box = {x, y, w, h};
        // The box is returned even before the button becomes visible, so click() can already
        // hit-test it during the delay.
        if (a <= 0) {
            return box;
        }
        boolean hot = inside(box, mouseX, mouseY);
        // The button starts 8 pixels low and rises as it eases in; hovering lifts it one more
        // pixel. At a = 0.885, the lift is about 0.92, which rounds to 1 pixel down.
        float lift = (1 - a) * 8 - (hot ? 1 : 0);
        int A = (int) (a * 255);
        int px = x, py = y + Math.round(lift);
        if (primary) {
            // The sine has a period of 2π * 420 ms, about 2.6 s; at most 45% of the way toward the
            // lighter orange is blended in.
            float pulse = 0.5f + 0.5f * (float) Math.sin(elapsed / 420.0);
            int fill = hot ? 0xFF7A45 : lerp(0xFF5A1F, 0xFF7A45, pulse * 0.45f);
            if (hot) { // glow suave
                graphics.fill(px - 1, py - 1, px + w + 1, py + h + 1, ((A / 3) << 24) | 0xFF7A45);
            }
            graphics.fill(px, py, px + w, py + h, (A << 24) | fill);
            graphics.fill(px, py + h - 2, px + w, py + h, ((A / 3) << 24) | 0x000000);
            // reflexo a cada ~2.8s
            long cyc = elapsed % 2800;
            // Within each 2.8-second cycle, the sheen moves only during the first 900 ms,
            // travelling from 20 pixels left of the button to 20 pixels past its right edge; the
            // scissor keeps it inside the button.
            if (cyc < 900) {
                int sx = px - 20 + Math.round((w + 40) * (cyc / 900f));
                graphics.enableScissor(px, py, px + w, py + h);
                for (int s = 0; s < 14; s++) {
                    // 14 one-pixel columns with a triangular alpha profile that peaks at 70
                    // (scaled by the entrance progress) in column 7, fading to 0 at the first
                    // column.
                    int c = ((int) ((1 - Math.abs(s - 7) / 7f) * 70 * a) << 24) | 0xFFFFFF;
                    graphics.fill(sx + s, py, sx + s + 1, py + h, c);
                }
                graphics.disableScissor();
            }
        } else {
            graphics.fill(px, py, px + w, py + h,
                    hot ? (int) (56 * a) << 24 | 0xFFFFFF : (int) (140 * a) << 24 | 0x080B0F);
            border(graphics, px, py, w, h, (A << 24) | (hot ? 0xFF5A1F : 0x3A434D));
        }
        // Shrinks the label only when it would not fit in the button width minus 10 pixels; a
        // 120-pixel label on a 100-pixel button gets scale 0.75. The label is never enlarged
        // beyond scale 1.
        float scale = Math.min(1f, (w - 10f) / Math.max(1, width(label, 1f, true)));
        text(graphics, label, px + (w - width(label, scale, true)) / 2f,
                py + (h - 8 * scale) / 2f, scale,
                (primary || hot ? 0xFFFFFF : 0xE6ECF2) | (Math.max(8, A) << 24), true, false);
        return box;
    }

    /**
     * Interpolates each 8-bit channel of two 0xRRGGBB colours and drops any alpha. lerp(0xFF5A1F,
     * 0xFF7A45, 0.5) gives R 255, G 106, B 50, which is 0xFF6A32.
     */
    private static int lerp(int a, int b, float k) {
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * k);
        int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * k);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * k);
        return r << 16 | g << 8 | bl;
    }

    // XP: 15 por abate mais o bônus do resultado
    private int xp(PlayerRow p) {
        // For example, 8 kills in a win give 8 * 15 + 120 = 240; any outcome other than "WIN" or
        // "DRAW" gets the 40 bonus.
        return p.kills * 15 + (p.outcome.equals("WIN") ? 120 : (p.outcome.equals("DRAW") ? 70 : 40));
    }

    /**
     * Groups digits with dots, for example 1234567 becomes "1.234.567". This depends on the
     * default locale using a comma as the grouping separator that the replace targets.
     */
    private static String money(long v) {
        return String.format("%,d", v).replace(',', '.');
    }

    // --- telas por modo ---

    private void tdm(GuiGraphics graphics, int mouseX, int mouseY, float t) {
        // Badge text and colour come from the viewer's outcome: "WIN" is green, "LOSE" is red and
        // anything else counts as a draw; with no viewer the badge is empty and grey.
        PlayerRow me = me();
        String badge = me == null ? "" : me.outcome.equals("WIN") ? "VITÓRIA"
                : me.outcome.equals("LOSE") ? "DERROTA" : "EMPATE";
        int bc = me == null ? 0xFF93A1B0 : me.outcome.equals("WIN") ? 0xFF000000 | GREEN
                : me.outcome.equals("LOSE") ? 0xFFFF6B6B : 0xFFFFE08A;
        header(graphics, modeName + " • " + map.toUpperCase() + " • " + time(), "AZUL " + blue, BLUE, "x",
                red + " VERMELHO", RED, badge, bc);
        // Card width is capped at 54 and otherwise set so that five cards fit in half the viewport
        // minus 30 pixels; at vw = 400 that gives (200 - 30) / 5 = 34.
        int teamY = 76, nw = Math.min(54, (vw / 2 - 30) / 5);
        team(graphics, 1, 20, teamY, nw, BLUE, t);
        // Five cards plus four 4-pixel gaps (16) make the red group end exactly 20 pixels from the
        // right edge, mirroring the blue group on the left.
        team(graphics, 2, vw - 20 - nw * 5 - 16, teamY, nw, RED, t);
        int chartY = vh - 98;
        text(graphics, "ABATES DO TIME AO LONGO DA PARTIDA", 35, chartY - 12, 0.6f, 0xFF93A1B0, true, false);
        chart(graphics, 35, chartY, Math.max(200, vw - 35 - 250), 60,
                List.of(series(1, null), series(2, null)), List.of(BLUE, RED));
        int panelX = vw - 20 - 215, panelY = chartY - 8;
        panel(graphics, panelX, panelY, 215, 86);
        text(graphics, "SEU DESEMPENHO", panelX + 9, panelY + 7, 0.65f, 0xFF000000 | GOLD, true, false);
        if (me != null) {
            // With no deaths, K/D shows the kill count itself; 7 kills and 3 deaths give 2.33,
            // displayed as "2,3" with a decimal comma.
            float kd = me.deaths == 0 ? me.kills : (float) me.kills / me.deaths;
            float sx = panelX + 9, step = (215 - 18) / 5f;
            stat(graphics, sx, panelY + 19, String.valueOf(me.kills), "ABATES", 0xFFFFFFFF);
            stat(graphics, sx + step, panelY + 19, String.format("%.1f", kd).replace('.', ','), "K/D", 0xFFFFFFFF);
            stat(graphics, sx + step * 2, panelY + 19, money(me.damage), "DANO", 0xFFFFFFFF);
            stat(graphics, sx + step * 3, panelY + 19, "+" + xp(me), "XP", 0xFF000000 | GOLD);
            stat(graphics, sx + step * 4, panelY + 19, "+" + money(me.coins), "COINS", 0xFF000000 | GOLD);
        }
        buttons(graphics, panelX + 9, panelY + 58, 215 - 18, mouseX, mouseY, true);
    }

    /**
     * Shows up to five members of one team in ranking order, each with a preview card, their name,
     * a trimmed kit name and a kills/deaths line.
     */
    private void team(GuiGraphics graphics, int team, int x, int y, int nw, int color, float t) {
        List<PlayerRow> members = new ArrayList<>();
        for (PlayerRow p : players) {
            if (p.team == team) {
                members.add(p);
            }
        }
        for (int i = 0; i < Math.min(5, members.size()); i++) {
            PlayerRow p = members.get(i);
            float px = x + i * (nw + 4);
            // The first member in players order gets the star, a gold name and a card 11 pixels
            // taller; in TDM the order is by kills, then fewest deaths.
            boolean mvp = i == 0; // ranking já vem ordenado por abates
            npc(graphics, p, px, y + (mvp ? 0 : 11), nw, 105 - (mvp ? 0 : 11), color, t);
            float baseY = y + 109;
            String name = (mvp ? "★ " : "") + p.name;
            float scale = mvp ? 0.75f : 0.65f;
            // Shrinks the name in 0.05 steps until it fits within the card width plus 6 pixels,
            // stopping once the scale drops to 0.45.
            while (width(name, scale, true) > nw + 6 && scale > 0.45f) {
                scale -= 0.05f;
            }
            text(graphics, name, px + (nw - width(name, scale, true)) / 2f, baseY, scale,
                    mvp ? 0xFF000000 | GOLD : 0xFFFFFFFF, true, false);
            // The width limit is divided by 0.55 because the kit text is drawn at 0.55 scale, so
            // the unscaled cut matches the on-screen width.
            String kit = font.plainSubstrByWidth(p.kit, (int) ((nw + 6) / 0.55f));
            text(graphics, kit, px + (nw - width(kit, 0.55f, false)) / 2f, baseY + 9, 0.55f, 0xFF93A1B0, false, false);
            String score = p.kills + " / " + p.deaths;
            text(graphics, score, px + (nw - width(score, 0.7f, true)) / 2f, baseY + 17, 0.7f, 0xFFFFFFFF, true, false);
        }
    }

    /**
     * Free-for-all layout: a header naming the winner, up to ten ranked preview cards, a kill-race
     * chart for the top three and a rewards panel for the viewer.
     */
    private void ffa(GuiGraphics graphics, int mouseX, int mouseY, float t) {
        PlayerRow lead = players.isEmpty() ? null : players.get(0);
        PlayerRow me = me();
        // 1-based place taken from the sorted list; 0 only when there are no players.
        int myPos = me == null ? 0 : players.indexOf(me) + 1;
        header(graphics, modeName + " • " + map.toUpperCase() + " • " + time(),
                lead == null ? "FIM DE JOGO" : lead.name.toUpperCase(), GOLD, "", lead == null ? "" : " VENCEU",
                0xFFFFFF, me == null ? "" : "Você terminou em " + myPos + "º lugar com " + me.kills + " abates", 0xFFD0D6DC);
        int n = Math.min(10, players.size());
        // Card width is at most 72 and otherwise splits the viewport minus 40 evenly among n cards
        // with 4-pixel gaps; fullX centres the row.
        int fullW = Math.min(72, (vw - 40) / Math.max(1, n) - 4), fullX = (vw - (n * (fullW + 4) - 4)) / 2;
        for (int i = 0; i < n; i++) {
            PlayerRow p = players.get(i);
            int color = i == 0 ? GOLD : (i == 1 ? SILVER : (i == 2 ? BRONZE : GREY));
            // The top three cards start 15 pixels higher; since height is 180 - baseY, every
            // card's bottom stays at 180 and the top three simply stand taller.
            float baseY = i < 3 ? 70 : 85;
            float px = fullX + i * (fullW + 4);
            npc(graphics, p, px, baseY, fullW, 180 - baseY, color, t);
            String place = "#" + (i + 1);
            text(graphics, place, px + (fullW - width(place, 1.1f, true)) / 2f, 188, 1.1f, 0xFF000000 | color, true, false);
            // Cut to the card width plus 4 pixels, measured unscaled because the name is drawn at
            // 0.65 scale.
            String pn = font.plainSubstrByWidth(p.name, (int) ((fullW + 4) / 0.65f));
            text(graphics, pn, px + (fullW - width(pn, 0.65f, true)) / 2f, 201, 0.65f,
                    p == me ? 0xFF000000 | GOLD : 0xFFFFFFFF, true, false);
            String ks = p.kills + " abates";
            text(graphics, ks, px + (fullW - width(ks, 0.55f, false)) / 2f, 209, 0.55f, 0xFF93A1B0, false, false);
        }
        int chartY = vh - 92;
        text(graphics, "CORRIDA PELOS ABATES — TOP 3", 35, chartY - 12, 0.6f, 0xFF93A1B0, true, false);
        List<int[]> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int[] leaderColors = {GOLD, SILVER, BRONZE};
        // One cumulative series per top-three player, filtered by killer name across all teams,
        // with gold, silver and bronze matching the podium colours.
        for (int i = 0; i < Math.min(3, players.size()); i++) {
            lines.add(series(0, players.get(i).name));
            colors.add(leaderColors[i]);
        }
        if (!lines.isEmpty()) {
            chart(graphics, 35, chartY, Math.max(200, vw - 35 - 210), 62, lines, colors);
        }
        int panelX = vw - 20 - 170, panelY = chartY - 8;
        panel(graphics, panelX, panelY, 170, 80);
        text(graphics, "RECOMPENSAS", panelX + 9, panelY + 7, 0.65f, 0xFF000000 | GOLD, true, false);
        if (me != null) {
            text(graphics, "+" + xp(me) + " XP", panelX + 9, panelY + 19, 1.3f, 0xFFFFFFFF, true, false);
            text(graphics, "+" + money(me.coins), panelX + 9 + width("+" + xp(me) + " XP ", 1.3f, true),
                    panelY + 19, 1.3f, 0xFF000000 | GOLD, true, false);
            text(graphics, "Dano causado: " + money(me.damage) + " • Mortes: " + me.deaths,
                    panelX + 9, panelY + 36, 0.55f, 0xFF93A1B0, false, false);
        }
        buttons(graphics, panelX + 9, panelY + 54, 170 - 18, mouseX, mouseY, true);
    }

    /**
     * Gun game layout: a large preview of the leader, a weapon-progress list for the top six and
     * the viewer's result panel; unlike the other layouts, the header title has no match time.
     */
    private void gunGame(GuiGraphics graphics, int mouseX, int mouseY, float t) {
        PlayerRow lead = players.isEmpty() ? null : players.get(0);
        // level appears to count completed weapons starting from 0, so the weapon reached is level
        // + 1; with goal 20, a leader at level 19 reaches 20/20 and is shown as having gone
        // through all weapons.
        boolean won = lead != null && lead.level + 1 >= goal;
        header(graphics, modeName + " • " + map.toUpperCase(),
                lead == null ? "FIM DE JOGO" : lead.name.toUpperCase(), GOLD, "",
                lead == null ? "" : (won ? " PASSOU PELAS " + goal + " ARMAS" : " LIDEROU A PARTIDA"), 0xFFFFFF, "", 0);
        if (lead != null) {
            float w = 170, x = (vw - w) / 2f;
            npc(graphics, lead, x, 55, w, 200, GOLD, t);
            String crown = "★ " + lead.name.toUpperCase();
            text(graphics, crown, (vw - width(crown, 1.2f, true)) / 2f, 260, 1.2f, 0xFF000000 | GOLD, true, false);
            // Capped at goal, so a level past the last weapon still reads as goal/goal.
            String sub = Math.min(lead.level + 1, goal) + "/" + goal + " armas • " + time();
            text(graphics, sub, (vw - width(sub, 0.7f, false)) / 2f, 274, 0.7f, 0xFF93A1B0, false, false);
        }
        int listX = 30, listY = 75, rows = Math.min(6, players.size());
        panel(graphics, listX, listY, 180, 20 + rows * 22);
        text(graphics, "PROGRESSO DAS ARMAS", listX + 9, listY + 7, 0.65f, 0xFF93A1B0, true, false);
        for (int i = 0; i < rows; i++) {
            PlayerRow p = players.get(i);
            int ry = listY + 20 + i * 22;
            // Also capped at goal, which keeps the progress bar from extending past its track.
            int weapon = Math.min(p.level + 1, goal);
            text(graphics, p.name, listX + 9, ry, 0.7f, 0xFFFFFFFF, false, false);
            String prog = weapon + "/" + goal;
            text(graphics, prog, listX + 180 - 9 - width(prog, 0.7f, false), ry, 0.7f, 0xFF93A1B0, false, false);
            graphics.fill(listX + 9, ry + 10, listX + 180 - 9, ry + 13, 0x14FFFFFF);
            // The fill covers the 162-pixel track in proportion to weapon / goal, so weapon 10 of
            // 20 fills 81 pixels; Math.max(1, goal) avoids division by zero when goal is 0.
            graphics.fill(listX + 9, ry + 10, listX + 9 + (180 - 18) * weapon / Math.max(1, goal), ry + 13,
                    0xFF000000 | (i == 0 ? GOLD : GREY));
        }
        PlayerRow me = me();
        int infoX = vw - 30 - 170, infoY = listY;
        panel(graphics, infoX, infoY, 170, 100);
        text(graphics, "SEU RESULTADO", infoX + 9, infoY + 7, 0.65f, 0xFF000000 | GOLD, true, false);
        if (me != null) {
            text(graphics, players.indexOf(me) + 1 + "º • ARMA " + Math.min(me.level + 1, goal),
                    infoX + 9, infoY + 19, 1.4f, 0xFFFFFFFF, true, false);
            text(graphics, me.kills + " abates • " + me.deaths + " mortes", infoX + 9, infoY + 36, 0.65f, 0xFF93A1B0, false, false);
            text(graphics, "+" + xp(me) + " XP", infoX + 9, infoY + 49, 1.1f, 0xFFFFFFFF, true, false);
            text(graphics, "+" + money(me.coins), infoX + 9 + width("+" + xp(me) + " XP ", 1.1f, true),
                    infoY + 49, 1.1f, 0xFF000000 | GOLD, true, false);
        }
        buttons(graphics, infoX + 9, infoY + 74, 170 - 18, mouseX, mouseY, true);
    }

    // --- ações ---

    @Override
    protected boolean click(int mouseX, int mouseY, int button) {
        // Only button 0 is handled; any other mouse button is left unconsumed.
        if (button != 0) {
            return false;
        }
        if (inside(againBox, mouseX, mouseY)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
            LauncherScreen further = new LauncherScreen();
            // Opens a new launcher screen told to queue again on open, using 1 after a TDM match
            // and 2 after any other mode.
            further.queueOnOpen(mode.equals("tdm") ? 1 : 2); // queue próximo ao formato da partida
            Minecraft.getInstance().setScreen(further);
            return true;
        }
        if (inside(menuBox, mouseX, mouseY)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
            // Unlike the escape path below, this exit calls SalaScreen.sair() before returning to
            // the launcher.
            SalaScreen.sair();
            Minecraft.getInstance().setScreen(new LauncherScreen());
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Key code 256 goes back to a new launcher screen directly, without the click sound or the
        // SalaScreen.sair() call; every other key goes to the parent handler.
        if (key == 256) {
            Minecraft.getInstance().setScreen(new LauncherScreen());
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
}
