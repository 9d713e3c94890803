package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.client.compat.SuperbWarfareCompat;
import cc.meltavik.modernhud.config.AbsorptionColorMode;
import cc.meltavik.modernhud.config.HudConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Team HUD: shows the local player's team members as nameplates just above the player's own
 * nameplate group — one cell per row, each with a tiny player head on the left and a two-line
 * stack (name on top, HP bar underneath).
 * Layout parameters are deliberately minimal: row gap and the bar width are user-tunable; head size,
 * name/bar gap, and vertical padding are fixed small values.
 * Each text/bar block is vertically centered against its head. The whole group anchors to the player's
 * own nameplate (via {@link PlayerHudOverlay#lastFrameY}).
 * All values (health, absorption) are eased so they glide smoothly toward their targets.
 */
public class TeamHudOverlay implements LayeredDraw.Layer {

    // Fixed minimal layout — not user-tunable.
    private static final int HEAD_SIZE = 14; // fixed face size, centered in its row
    private static final int BAR_H = 3;      // compact HP bar

    // Two-tone health colors (normal = near-white, low = warm red).
    private static final int COL_HP_LOW = 0xFFE85138;
    private static final int COL_HP_FILL = 0xFFF4F6F8;

    private static final int PLATE_GAP = 1; // px gap between the name line and the bar stack

    /**
     * One animator per teammate UUID, created on first draw, so each player's bar eases
     * independently of the others.
     */
    private final Map<UUID, EasedAnimator> healthAnim = new HashMap<>();
    private final Map<UUID, EasedAnimator> absorbAnim = new HashMap<>();

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // The master switch and the team-HUD switch both have to be on.
        if (!HudConfig.enabled || !HudConfig.showTeamHud) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer self = mc.player;
        // Nothing is drawn before the client has a player in a level.
        if (self == null || self.level() == null) return;
        // Hidden while riding a Superb Warfare vehicle.
        if (SuperbWarfareCompat.isInVehicle(self)) return;

        PlayerTeam myTeam = self.getTeam();
        // Without a team nothing is drawn, since teammates are found by team equality.
        if (myTeam == null) return;

        List<AbstractClientPlayer> mates = new ArrayList<>();
        for (Player p : self.level().players()) {
            if (p == self) continue;
            if (!(p instanceof AbstractClientPlayer ap)) continue;
            if (!myTeam.equals(p.getTeam())) continue;
            mates.add(ap);
        }
        if (mates.isEmpty()) return;
        // Case-insensitive name order keeps rows stable between frames and decides which players
        // survive the row limit below.
        mates.sort(Comparator.comparing(ap -> ap.getGameProfile().getName(), String.CASE_INSENSITIVE_ORDER));

        // The configured limit is floored at 1 and then capped by the teammate count, e.g. limit 4
        // with 2 teammates gives 2 rows.
        int visible = Math.max(1, HudConfig.teamHudMaxPlayers);
        if (mates.size() < visible) visible = mates.size();

        Font font = mc.font;
        int lineH = font.lineHeight;
        // Bar stack = HP bar (3px) + optional absorption line above it.
        int absorbH = HudConfig.showTeamAbsorption ? Math.max(2, HudConfig.absorptionHeight) : 0;
        int absorbGap = absorbH > 0 ? absorbH + 1 : 0;
        // Right column: name line + 1px + bar stack (absorption + HP).
        int colGap = 1;
        // Right column = all the text + bars (name + gap + absorption strip + gap + HP bar), vertically
        // centered against the head. contentW is the total nameplate width (head + right column).
        int rightH = lineH + colGap + absorbGap + BAR_H;
        int contentH = Math.max(HudConfig.teamHudShowHead ? HEAD_SIZE : 0, rightH);
        // The head takes a 5px gutter before the text column; drawRow receives this as colW.
        int headW = HudConfig.teamHudShowHead ? HEAD_SIZE + 5 : 0;
        int barW = HudConfig.teamHudBarWidth;
        // The width floor of 1 applies only to the layout; the raw barW is still passed on to
        // drawRow.
        int contentW = headW + Math.max(barW, 1);

        int rowH = contentH;
        int rowGap = HudConfig.teamHudRowGap;
        int pad = HudConfig.showPanel ? HudPanel.padding() : 0;
        int naturalW = contentW + pad * 2;
        // Example: pad 0, rowH 14, 3 rows, gap 2 gives 42 + 4 = 46.
        int naturalH = pad * 2 + rowH * visible + rowGap * (visible - 1);

        double scale = HudConfig.barScale;
        // Scaled height, so the group's bottom edge sits teamHudGroupGap above the player's frame
        // at any scale.
        int scaledH = (int) Math.round(naturalH * scale);

        int anchorX = PlayerHudOverlay.lastFrameX;
        int anchorY = PlayerHudOverlay.lastFrameY - scaledH - HudConfig.teamHudGroupGap;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(anchorX, anchorY, 0);
        // Scaling after the translate keeps the anchor in screen px while everything below is laid
        // out in unscaled units.
        pose.scale((float) scale, (float) scale, 1.0f);

        if (HudConfig.showPanel) {
            HudPanel.draw(graphics, 0, 0, naturalW, naturalH, HudConfig.panelColor, HudConfig.panelOpacity);
            HudPanel.drawBorder(graphics, 0, 0, naturalW, naturalH,
                    HudConfig.borderColor, HudConfig.borderOpacity,
                    HudConfig.borderStyle, HudConfig.borderLength, HudConfig.borderOutset);
        }

        int y = pad;
        for (int i = 0; i < visible; i++) {
            AbstractClientPlayer ap = mates.get(i);
            drawRow(graphics, font, ap, pad, y, headW, barW, absorbH, lineH, rowH);
            y += rowH + rowGap;
        }
        pose.popPose();
    }

    /** One compact nameplate per row: small head on the left, a two-line (name + HP bar) stack right. */
    private void drawRow(GuiGraphics graphics, Font font, AbstractClientPlayer ap,
                         int x, int y, int colW, int barW, int absorbH, int lineH, int rowH) {
        int headX = x;
        if (HudConfig.teamHudShowHead) {
            // Integer division, so an odd leftover puts the extra pixel below the head.
            PlayerHudOverlay.renderHead(graphics, ap, headX, y + (rowH - HEAD_SIZE) / 2, HEAD_SIZE);
        }

        // Vertically center the right column (name line + gap + HP bar) against the head.
        int rightX = x + colW;
        int rightH = lineH + PLATE_GAP + (absorbH > 0 ? absorbH + 1 : 0) + BAR_H;
        int rightY = y + (rowH - rightH) / 2;
        UUID id = ap.getUUID();

        int color = resolveNameColor(ap);
        graphics.drawString(font, ap.getGameProfile().getName(), rightX, rightY, color, true);
        int barY = rightY + lineH + PLATE_GAP;

        // Absorption line above the HP bar.
        if (absorbH > 0) {
            // Spectators count as zero absorption; negative values are clamped to 0.
            float absorb = isSpectator(ap) ? 0f : Math.max(0f, ap.getAbsorptionAmount());
            EasedAnimator a = absorbAnim.computeIfAbsent(id, k -> new EasedAnimator(220f, EasedAnimator.Easing.QUINTIC_OUT));
            a.setTarget(absorb);
            float anim = a.update();
            // A strip that has eased to nearly zero is not drawn, so no sliver remains.
            if (anim > 0.01f) {
                boolean customColor = HudConfig.absorptionColorMode == AbsorptionColorMode.CUSTOM;
                BarRender.plates(graphics, rightX, barY, barW, absorbH, anim,
                        HudConfig.segmentCount, HudConfig.pointsPerSegment, customColor, HudConfig.absorptionCustomColor);
            }
            // Matches the absorbGap reserved in render: strip height plus 1px.
            barY += absorbH + 1;
        }

        // Max health is floored at 1 so the ratio never divides by zero; the ratio is clamped to
        // 0..1. Example: 7 of 20 gives 0.35.
        float maxHp = Math.max(1f, ap.getMaxHealth());
        float hp = Math.max(0f, Math.min(1f, ap.getHealth() / maxHp));
        EasedAnimator a = healthAnim.computeIfAbsent(id, k -> new EasedAnimator(280f, EasedAnimator.Easing.QUINTIC_OUT));
        a.setTarget(hp);
        float animHp = a.update();

        // Health bar, color switches to low-health red below the configured threshold.
        double pct = 100.0 * hp;
        // Uses the target ratio, not the eased one, so the colour flips at once. At threshold 25,
        // exactly 25% counts as low.
        boolean low = pct <= HudConfig.lowHealthThresholdPercent;
        int fillColor = low ? COL_HP_LOW : COL_HP_FILL;
        BarRender.bar(graphics, rightX, barY, barW, BAR_H, animHp, fillColor);
    }

    /** Spectators are shown with zero absorption. */
    private boolean isSpectator(AbstractClientPlayer ap) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return false;
        PlayerInfo info = conn.getPlayerInfo(ap.getUUID());
        // A player missing from the tab list counts as not spectating.
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }

    private int resolveNameColor(AbstractClientPlayer ap) {
        if (HudConfig.teamHudUseTeamColor) {
            Team team = ap.getTeam();
            ChatFormatting fmt = team != null ? team.getColor() : null;
            // Formatting codes that are not colours have no RGB and fall through to the configured
            // colour.
            if (fmt != null && fmt.getColor() != null) {
                return 0xFF000000 | fmt.getColor();
            }
        }
        // The configured colour is reduced to RGB and drawn fully opaque.
        return 0xFF000000 | (HudConfig.teamHudNameColor & 0x00FFFFFF);
    }
}
