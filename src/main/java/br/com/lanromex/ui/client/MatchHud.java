/*
 * Draws the bottom-right match HUD as a GUI layer: each frame it moves ModernHud's weapon panel
 * through its static config and then draws a vitals panel, a recharge ring for one inventory slot,
 * a timer and score strip, and a kill feed. The strip and the feed read the JSON snapshot held by
 * TabBoard. The first values of the weapon-panel config are kept in static fields and put back
 * once the match ends. hideVanilla is a separate pre-render event handler that cancels the vanilla
 * and mod layers this HUD replaces, but only while ClientUi.inMatch is set.
 */
package br.com.lanromex.ui.client;

import cc.meltavik.modernhud.client.HudPanel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * In-match HUD at the bottom-right, next to the weapon/ammo panel drawn by ModernHud.
 *   Vitals panel, right-aligned below the weapon panel:
 *     • absorption row: "⛨ + 4 shield segments + %".
 *     • health row: "✚ + bar + %".
 *   Above it: special key 7 with recharge ring.
 *   Top: timer + score; top-right: kill feed.
 */
public final class MatchHud implements LayeredDraw.Layer {

    private static final int SHIELD = 0xFF5CC8F0;
    private static final int HURT_STRONG = 0xFFFF4A3D;
    private static final int TEXT = 0xFFE8EDF2, MUTED = 0xFF93A1B0;
    private static final int DIM = 0xFF5F6D7C, ACCENT = 0xFFFFC629;
    private static final int HURT = 0xFFE8857F;

    /**
     * W is the minimum vitals panel width and also sets how much is added to the weapon panel
     * frame. VITALS_H of 24 holds the two rows drawn at y+2 and y+13.
     */
    static final int W = 132, MARGIN = 8, VITALS_H = 24, WEAPON_H = 34, ROW = 13;
    /** Hint of the key that activates each hotbar slot. */
    private static final String[] SLOT_HINT = {"primária", "secundária", "faca", "granada", "extra", "especial"};

    /** Vanilla layers replaced by this HUD while in a match. */
    static void hideVanilla(RenderGuiLayerEvent.Pre e) {
        // Outside a match no layer is cancelled. During a match the boss bar is hidden only while
        // TabBoard.recente() is true, and every layer in the "appleskin" namespace is hidden.
        if (!ClientUi.inMatch) return;
        var name = e.getName();
        if (name.equals(VanillaGuiLayers.HOTBAR) || name.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || name.equals(VanillaGuiLayers.FOOD_LEVEL) || name.equals(VanillaGuiLayers.ARMOR_LEVEL)
                || name.equals(VanillaGuiLayers.AIR_LEVEL) || name.equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || name.equals(VanillaGuiLayers.EXPERIENCE_LEVEL) || name.equals(VanillaGuiLayers.SELECTED_ITEM_NAME)
                || name.equals(VanillaGuiLayers.VEHICLE_HEALTH) || name.equals(VanillaGuiLayers.JUMP_METER)
                || (name.equals(VanillaGuiLayers.BOSS_OVERLAY) && TabBoard.recente())
                || name.equals(ResourceLocation.fromNamespaceAndPath("modernhud", "player_hud"))
                || name.getNamespace().equals("appleskin")) e.setCanceled(true);
    }

    /**
     * Runs every frame. savedWeaponOffset equal to Integer.MIN_VALUE means nothing is saved, so
     * config values are captured only on the first in-match frame and restored only once after
     * leaving.
     */
    private static void placeWeaponPanel(boolean partida) {
        if (partida) {
            if (savedWeaponOffset == Integer.MIN_VALUE) {
                // Saved once on entering, restored on leaving.
                savedWeaponOffset = cc.meltavik.modernhud.config.WeaponConfig.offsetY;
                savedWeaponOffsetX = cc.meltavik.modernhud.config.WeaponConfig.offsetX;
                savedOpacity = cc.meltavik.modernhud.config.WeaponConfig.panelOpacity;
            }
            // Panel raised above the vitals, with at least 45 opacity.
            cc.meltavik.modernhud.config.WeaponConfig.panelOpacity =
                    Math.max(savedOpacity, 45.0D);
            // This is overwritten on every in-match frame, so edits made to ModernHud's offsets
            // during a match do not stick.
            cc.meltavik.modernhud.config.WeaponConfig.offsetY = 35;
            // X: shifted by the extra width, scaled like the panel.
            double spilled = extraW();
            // Example: extraW() is 132 - 74 = 58, so at scale 1.0 offsetX becomes 8 + 58 = 66, and
            // at scale 1.5 it becomes 8 + 87 = 95.
            cc.meltavik.modernhud.config.WeaponConfig.offsetX =
                    MARGIN + (int) Math.round(spilled * cc.meltavik.modernhud.config.WeaponConfig.scale);
        } else if (savedWeaponOffset != Integer.MIN_VALUE) {
            cc.meltavik.modernhud.config.WeaponConfig.offsetY = savedWeaponOffset;
            cc.meltavik.modernhud.config.WeaponConfig.offsetX = savedWeaponOffsetX;
            cc.meltavik.modernhud.config.WeaponConfig.panelOpacity = savedOpacity;
            // The sentinel is reset so the next match captures fresh values.
            savedWeaponOffset = Integer.MIN_VALUE;
        }
    }

    /**
     * The sentinel field. savedWeaponOffsetX and savedOpacity are only meaningful while
     * savedWeaponOffset is not MIN_VALUE.
     */
    private static int savedWeaponOffset = Integer.MIN_VALUE, savedWeaponOffsetX;
    /** Extra width (canvas px) added to the weapon panel frame. */
    private static int extraW() { return W - 74; }
    private static double savedOpacity;
    /**
     * The scaled weapon frame width plus the extra width, never less than W. Example: frameWidth
     * 80 at scale 1.0 gives round(138) = 138.
     */
    private static int panelW() {
        return Math.max(W, (int) Math.round(
                (cc.meltavik.modernhud.config.WeaponConfig.frameWidth + extraW())
                        * cc.meltavik.modernhud.config.WeaponConfig.scale));
    }

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        // Called before the early returns so the config is still restored on the first frame
        // outside a match.
        placeWeaponPanel(ClientUi.inMatch);
        if (!ClientUi.inMatch || mc.options.hideGui || mc.player == null || TabBoard.showing()) return;
        // Death screen replaces the ENTIRE hud (vitals, score, weapon/ammo).
        if (DeathOverlay.showing()) { DeathOverlay.render(g); return; }
        Player me = mc.player;
        int w = g.guiWidth(), h = g.guiHeight();

        // Aligned with the weapon panel's left edge as reported by ModernHud;
        // otherwise uses the computed panel width.
        int gap = 8;
        int aw = cc.meltavik.modernhud.client.WeaponHudOverlay.ammoLeftScreen;
        // ModernHud's reported left edge is used only if it is positive and leaves room for at
        // least W plus the gap. Example: w=480 and aw=300 gives pw = 480 - 8 - 300 = 172.
        // Otherwise the computed width is used.
        int pw = (aw > 0 && aw < w - gap - W) ? (w - gap - aw) : panelW();
        int rx = w - MARGIN - pw, y = h - MARGIN - VITALS_H;

        // The SAME opaque panel as the ammo (from ModernHud, config colour/opacity).
        HudPanel.draw(g, rx, y, pw, VITALS_H, cc.meltavik.modernhud.config.WeaponConfig.panelColor,
                cc.meltavik.modernhud.config.WeaponConfig.panelOpacity);

        var absAttr = me.getAttribute(Attributes.MAX_ABSORPTION);
        // With no max-absorption attribute the maximum is 0, so fabs stays 0 and no division by
        // zero happens.
        float abMax = absAttr == null ? 0.0F : (float) absAttr.getValue();
        float ab = me.getAbsorptionAmount();
        // 14 px on the left hold the icon and 26 px on the right hold the percentage.
        int ix = rx + 14, iw = pw - 14 - 26;
        float fabs = abMax <= 0.0F ? 0.0F : ab / abMax;
        drawIcon(g, "armadura", "⛨", rx + 3, y + 2, ab > 0.0F ? SHIELD : MUTED);
        // Shield split in 4 segments.
        int skW = (iw - 9) / 4;
        for (int k = 0; k < 4; k++) {
            // Each segment takes its own quarter of the fraction. Example: fabs 0.6 gives 2.4, so
            // segments 0 and 1 are full, segment 2 is 0.4 full and segment 3 is empty.
            float skFill = Math.max(0.0F, Math.min(1.0F, fabs * 4.0F - k));
            int skx = ix + k * (skW + 3);
            slant(g, skx, y + 3, skW, 5, 0x55000000);
            slant(g, skx, y + 3, skW, 5, 0x2EFFFFFF);
            if (skFill > 0.0F) {
                // A segment with any fill is at least 2 px wide, so small amounts still show.
                slant(g, skx, y + 3, Math.max(2, (int) (skW * skFill)), 5, SHIELD);
                g.fill(skx + 2, y + 3, skx + Math.max(2, (int) (skW * skFill)), y + 4, 0x80FFFFFF);
            }
        }
        // Percent right-aligned: never collides with the panel border.
        rightText(g, String.valueOf(Math.round(ab * 100.0F / Math.max(20.0F, me.getMaxHealth()))), rx + pw - 4, y + 2, ab > 0.0F ? SHIELD : MUTED);
        // The ring sits against the panel's right edge, above the weapon panel's reported top.
        special(g, me, rx + pw, cc.meltavik.modernhud.client.WeaponHudOverlay.panelTopScreen);

        // The divisor is at least 1, so zero max health cannot divide by zero.
        float fh = me.getHealth() / Math.max(1.0F, me.getMaxHealth());
        // Below 30% the bar is strong red, below 60% it is yellow, otherwise it uses the normal
        // text colour.
        int hc = fh < 0.3F ? HURT_STRONG : fh < 0.6F ? 0xFFF2C14E : TEXT;
        drawIcon(g, "vida", "✚", rx + 3, y + 13, fh < 0.3F ? HURT_STRONG : HURT);
        // health bar: dark base, coloured fill with a highlight line, quarter ticks
        slant(g, ix, y + 13, iw, 6, 0x55000000);
        slant(g, ix, y + 13, iw, 6, 0x26FFFFFF);
        if (fh > 0.0F) {
            slant(g, ix, y + 13, Math.max(2, (int) (iw * fh)), 6, hc);
            g.fill(ix + 2, y + 13, ix + Math.max(2, (int) (iw * fh)), y + 14, 0x80FFFFFF);
        }
        // Dark tick marks at 1/4, 1/2 and 3/4 of the bar width, each 1 px wide and 6 px tall.
        for (int k = 1; k < 4; k++) g.fill(ix + iw * k / 4, y + 13, ix + iw * k / 4 + 1, y + 19, 0x66080D14);
        // Health as a rounded percentage.
        rightText(g, String.valueOf(Math.round(fh * 100.0F)), rx + pw - 4, y + 12, hc);

        top(g, w);
        feed(g, w);
    }

    // ===== special (key 7) =====
    private static int lastCount = -1;
    private static long rechargeFrom;
    private static final int BLUE = 0xFF3D7BD9, RED = 0xFFC8423F, ORANGE = 0xFFFF5A1F;
    /** Key-7 slot; the ring is full at 3 and otherwise fills over 30s after the count changes. */
    private static final int SPECIAL_SLOT = 6, SPECIAL_MAX = 3;
    private static final long SPECIAL_RECHARGE = 30_000;

    private static void special(GuiGraphics g, Player me, int rightX, int topY) {
        var stack = me.getInventory().getItem(SPECIAL_SLOT);
        int count = stack.isEmpty() ? 0 : stack.getCount();
        long t = Util.getMillis();
        // Any change in count, whether it goes up or down, restarts the 30 s recharge timer. The
        // -1 start makes the first frame count as a change.
        if (count != lastCount) { rechargeFrom = t; lastCount = count; }
        // When ModernHud reports no panel top, the ring is placed 110 px above the screen bottom.
        int r = 13, cx = rightX - r - 2, cy = (topY > 0 ? topY : g.guiHeight() - 110) - r - 6;

        // Progress enters by filling the RING itself (an arc of the recharge);
        // the count goes at the bottom-right.
        float progress = count >= SPECIAL_MAX
                ? 1.0F
                : Math.min(1.0F, (t - rechargeFrom) / (float) SPECIAL_RECHARGE);
        boolean selected = me.getInventory().selected == SPECIAL_SLOT;
        for (int dy = -r; dy <= r; dy++) {                              // dark filled disc
            // For each row of the disc, the half-width comes from the circle equation. Example:
            // r=13 and dy=5 gives dx=12.
            int dx = (int) Math.sqrt(r * r - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xB3141B24);
        }
        for (int k = 0; k < 96; k++) {                                  // ring: progress COLOURED
            // The dots start at the top (-π/2) and run clockwise on screen because screen y points
            // down, so progress fills clockwise from 12 o'clock.
            double a = -Math.PI / 2 + k * Math.PI * 2 / 96;             // 2px dots
            int px = cx + (int) Math.round(Math.cos(a) * r), py = cy + (int) Math.round(Math.sin(a) * r);
            // The ring is orange when full and lighter orange while recharging. Dots past the
            // progress are faint white.
            g.fill(px - 1, py - 1, px + 1, py + 1, k / 96.0F < progress
                    ? (count >= SPECIAL_MAX ? ORANGE : 0xFFFFA06B) : 0x40FFFFFF);
        }
        // Every second angle step at radius r+2 draws 48 single-pixel dots as a dashed outline.
        if (selected) for (int k = 0; k < 96; k += 2) {                        // selection border
            double a = k * Math.PI * 2 / 96;
            g.fill(cx + (int) Math.round(Math.cos(a) * (r + 2)), cy + (int) Math.round(Math.sin(a) * (r + 2)),
                    cx + (int) Math.round(Math.cos(a) * (r + 2)) + 1,
                    cy + (int) Math.round(Math.sin(a) * (r + 2)) + 1, 0xFFFFFFFF);
        }
        if (!stack.isEmpty()) {
            var pose = g.pose(); pose.pushPose();
            // The 16 px item is moved back by 8 so it is centred on the ring.
            pose.translate(cx - 8, cy - 8, 0); g.renderItem(stack, 0, 0); pose.popPose();
        } else {
            g.fill(cx - 5, cy - 1, cx + 5, cy + 1, 0x80FFFFFF);     // empty: "0" already marks it
        }
        var f = Minecraft.getInstance().font;
        String cnt = String.valueOf(count);                         // only the number
        // Lifted by 200 in z so the count and key label draw over the rendered item.
        var pose = g.pose(); pose.pushPose(); pose.translate(0, 0, 200);
        g.drawString(f, cnt, cx + r - f.width(cnt) + 2, cy + r - 6, count > 0 ? TEXT : HURT, true);
        small(g, "7", cx - r - 1, cy - r - 1, 0.6F, MUTED);  // key 7
        pose.popPose();
    }

    // ===== top: timer + live score + feed =====
    private static void top(GuiGraphics g, int w) {
        JsonObject d = TabBoard.data();
        if (d == null || !TabBoard.live()) return;
        var f = Minecraft.getInstance().font;
        // Whole seconds since the snapshot arrived. The server's remaining time is then counted
        // down locally between updates.
        long age = (Util.getMillis() - TabBoard.receivedAt) / 1000;
        // count down from the authoritative value the server reported
        int rem = (int) Math.max(0, d.get("segundos").getAsInt() - age);
        // Example: rem 75 gives "01:15".
        String clock = String.format("%02d:%02d", rem / 60, rem % 60);
        String fase = d.has("fase") ? d.get("fase").getAsString() : "RUNNING";
        boolean tdm = d.has("tdm") && d.get("tdm").getAsBoolean();
        // The 44 px clock box starts 22 px left of centre, so it is centred, with 30 px score
        // boxes on either side.
        int x = w / 2 - 22, y = 4, h = 14;
        String ls, rs; int lc, rc;
        if (tdm) {
            ls = String.valueOf(d.get("azul").getAsInt());
            rs = String.valueOf(d.get("vermelho").getAsInt());
            lc = BLUE; rc = RED;
        } else {
            // Outside team mode, the left box shows the leader's kill count and the right box
            // stays empty in grey.
            ls = String.valueOf(d.get("liderAbates").getAsInt()); rs = "";
            lc = 0xCC2A3340; rc = 0xCC2A3340;
        }
        int box = 44, small = 30;
        g.fill(x - small, y, x, y + h, lc);
        g.fill(x, y, x + box, y + h, 0xD9141B24);
        g.fill(x + box, y, x + box + small, y + h, rc);
        g.drawString(f, ls, x - small + (small - f.width(ls)) / 2, y + 3, TEXT, false);
        // The clock turns red in the last 30 s of RUNNING and uses the accent colour in any other
        // phase.
        g.drawString(f, clock, x + (box - f.width(clock)) / 2, y + 3,
                fase.equals("RUNNING") && rem <= 30 ? HURT : fase.equals("RUNNING") ? TEXT : ACCENT, false);
        if (!rs.isEmpty()) g.drawString(f, rs, x + box + (small - f.width(rs)) / 2, y + 3, TEXT, false);
        // WARMUP shows player count and maximum, COUNTDOWN shows the mode, and every other phase
        // shows the target in weapons or kills depending on "gg".
        String sub = fase.equals("WARMUP")
                ? "AGUARDANDO JOGADORES • " + d.getAsJsonArray("jogadores").size() + "/" + d.get("maxJogadores").getAsInt()
                : fase.equals("COUNTDOWN") ? "PARTIDA COMEÇANDO • " + d.get("modo").getAsString().toUpperCase()
                : d.get("gg").getAsBoolean()
                ? "META " + d.get("meta").getAsInt() + " ARMAS"
                : "META " + d.get("meta").getAsInt() + " ABATES";
        if (fase.equals("RUNNING") && !tdm && !d.get("lider").getAsString().isEmpty())
            sub = "LÍDER " + d.get("lider").getAsString().toUpperCase() + " • " + sub;
        // Centred on the screen using the text width scaled by the same 0.6 used to draw it.
        small(g, sub, w / 2f - f.width(sub) * 0.6F / 2, y + h + 3, 0.6F, MUTED);
    }

    private static void feed(GuiGraphics g, int w) {
        JsonObject d = TabBoard.data();
        if (d == null || !d.has("feed")) return;
        var f = Minecraft.getInstance().font;
        // Each entry's age is its server-given "idade" plus the milliseconds since the snapshot
        // arrived.
        long off = Util.getMillis() - TabBoard.receivedAt;   // simple aging
        int yy = 8;
        String me = Minecraft.getInstance().player.getGameProfile().getName();
        for (JsonElement el : d.getAsJsonArray("feed")) {
            JsonObject e = el.getAsJsonObject();
            // Entries older than 6000 ms are skipped but still take no row.
            if (e.get("idade").getAsLong() + off > 6000) continue;   // ~6s on screen
            String k = e.get("k").getAsString(), a = e.get("a").getAsString(), v = e.get("v").getAsString();
            // An empty "a" field shows a skull glyph. Otherwise it is shown in brackets between
            // the two names.
            String mid = (a.isEmpty() ? " ☠ " : " [" + a + "] ");
            // 8 px of padding, 4 on each side, around the three measured pieces.
            int width = f.width(k) + f.width(mid) + f.width(v) + 8;
            int ex = w - MARGIN - width;
            // Rows where the local player is killer or victim get a darker fill and a border.
            // Names are compared ignoring case.
            boolean mine = k.equalsIgnoreCase(me) || v.equalsIgnoreCase(me);
            g.fill(ex, yy, ex + width, yy + 12, mine ? 0xB3141B24 : 0x80141B24);
            if (mine) LauncherBase.border(g, ex, yy, width, 12, 0x99FFFFFF);
            int cx = ex + 4;
            // drawString returns the x after the text, so the three pieces are laid out one after
            // another.
            cx = g.drawString(f, k, cx, yy + 2, teamColor(e.get("kt").getAsInt(), true), false);
            cx = g.drawString(f, mid, cx, yy + 2, MUTED, false);
            g.drawString(f, v, cx, yy + 2, teamColor(e.get("vt").getAsInt(), false), false);
            yy += 14;
        }
    }

    private static int teamColor(int team, boolean killer) {
        // Team 1 is blue and team 2 is red. With no team, the killer uses text colour and the
        // victim uses muted colour.
        return team == 1 ? 0xFF6FA8FF : team == 2 ? 0xFFFF6F6B : killer ? TEXT : MUTED;
    }

    /**
     * Draws scaled text with its top-left at (x, y). The scale also shrinks the drawn width.
     */
    private static void small(GuiGraphics g, String s, float x, float y, float scale, int color) {
        var pose = g.pose();
        pose.pushPose(); pose.translate(x, y, 0); pose.scale(scale, scale, 1);
        g.drawString(Minecraft.getInstance().font, s, 0, 0, color, false);
        pose.popPose();
    }

    /** Slanted bar (parallelogram). */
    private static void slant(GuiGraphics g, int x, int y, int w, int h, int color) {
        for (int j = 0; j < h; j++) {
            // The row offset falls from 2 at the top to 0 at the bottom. Example: h=5 gives 2, 1,
            // 1, 0, 0, and every row is w-2 wide.
            int dx = (h - 1 - j) * 2 / Math.max(1, h - 1);
            g.fill(x + dx, y + j, x + w - 2 + dx, y + j + 1, color);
        }
    }

    /** Icon from the launcher set, or the fallback glyph when it is not available. */
    private static void drawIcon(GuiGraphics g, String icone, String fallback, int x, int y, int color) {
        // LauncherBase.icon returns false when the icon is missing, and only then is the glyph
        // drawn.
        if (!LauncherBase.icon(g, icone, x, y, 8))
            g.drawString(Minecraft.getInstance().font, fallback, x, y, color, false);
    }

    private static void rightText(GuiGraphics g, String s, int rightX, int y, int color) {
        var f = Minecraft.getInstance().font;
        // The text's right end lands on rightX.
        g.drawString(f, s, rightX - f.width(s), y, color, false);
    }

    /** Key hint for the hotbar. */
    static String hint(int i) { return SLOT_HINT[i]; }
}
