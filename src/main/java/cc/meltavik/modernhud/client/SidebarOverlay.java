/*
 * Finds the scoreboard objective to show, picking the one in the player's team-colour sidebar slot
 * first and the main sidebar slot otherwise. It then turns the visible scores into at most 15
 * sorted lines of name and score. The panel is sized from the widest line and placed centred on
 * the right edge of the screen. The panel is drawn with a darker title band and a border, the
 * title is centred, names sit on the left and scores on the right.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.WeaponConfig;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Draws the sidebar scoreboard objective inside a HUD panel that uses the weapon panel's
 * colour, opacity and border settings.
 */
public class SidebarOverlay implements LayeredDraw.Layer {

    /**
     * Highest score first; equal scores are ordered by owner name, ignoring case.
     */
    private static final Comparator<PlayerScoreEntry> SCORE_ORDER = Comparator.<PlayerScoreEntry>comparingInt(PlayerScoreEntry::value)
            .reversed().thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);
    private static final int LINE = 9;

    private record Line(Component name, Component score, int scoreWidth) {}

	@Override
	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		Minecraft minecraft = Minecraft.getInstance();

        // Nothing is drawn while the feature is off, the GUI is hidden (F1), or no world or player
        // is loaded.
        if (!HudConfig.sidebarEnabled || minecraft.options.hideGui || minecraft.level == null || minecraft.player == null) {
            return;
        }
        Scoreboard scoreboard = minecraft.level.getScoreboard();

        Objective objective = null;
        // A team with a colour that maps to a display slot takes priority. Teams without one, or
        // without an objective in that slot, fall back to the main sidebar.
        PlayerTeam team = scoreboard.getPlayersTeam(minecraft.player.getScoreboardName());
        if (team != null) {
            DisplaySlot slot = DisplaySlot.teamColorToSlot(team.getColor());
            if (slot != null) {
                objective = scoreboard.getDisplayObjective(slot);
            }
        }
        objective = objective != null ? objective : scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return;
        }

        Font font = minecraft.font;
        NumberFormat numberFormat = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        // Hidden entries are dropped before sorting and limiting, so they never take one of the 15
        // rows.
        List<Line> lines = scoreboard.listPlayerScores(objective).stream()
                .filter(entry -> !entry.isHidden())
                .sorted(SCORE_ORDER)
                .limit(15)
                .map(entry -> {
                    MutableComponent name = PlayerTeam.formatNameForTeam(scoreboard.getPlayersTeam(entry.owner()), entry.ownerName());
                    MutableComponent score = entry.formatValue(numberFormat);
                    return new Line(name, score, font.width(score));
                }).toList();

        Component title = objective.getDisplayName();
        int scoreSeparatorWidth = font.width(": ");
        int contentWidth = font.width(title);
        for (Line line : lines) {
            // Rows with a score reserve the width of ": " between name and score; rows whose
            // formatted score is empty only need the name's width.
            contentWidth = Math.max(contentWidth, font.width(line.name())
                    + (line.scoreWidth() > 0 ? scoreSeparatorWidth + line.scoreWidth() : 0));
        }

        // Vanilla sidebar metrics.
        int pad = 4;
        int titleHeight = 12;
        int rowHeight = 9;
        int screenW = graphics.guiWidth();
        int screenH = graphics.guiHeight();
        int panelW = contentWidth + pad * 2;
        // Height is the 12-pixel title plus 9 pixels per row plus padding, minus one; three rows
        // give 12 + 27 + 8 - 1 = 46.
        int panelH = titleHeight + lines.size() * rowHeight + pad * 2 - 1;
        // The panel sits 6 pixels in from the right edge and is centred vertically.
        int panelX = screenW - panelW - 6;
        int panelY = screenH / 2 - panelH / 2;

        HudPanel.draw(graphics, panelX, panelY, panelW, panelH,
                WeaponConfig.panelColor, WeaponConfig.panelOpacity);
        // Title band: a second panel layer over the title rows.
        HudPanel.draw(graphics, panelX, panelY, panelW, titleHeight + pad - 1,
                WeaponConfig.panelColor, Math.min(100.0, WeaponConfig.panelOpacity * 0.60));
        HudPanel.drawBorder(graphics, panelX, panelY, panelW, panelH,
                WeaponConfig.borderColor, WeaponConfig.borderOpacity,
                WeaponConfig.borderStyle, WeaponConfig.borderLength, WeaponConfig.borderOutset);

        int textX = panelX + pad;
        int textY = panelY + pad;
        // The title is centred by subtracting half its width from the panel's midpoint; -1 is
        // opaque white in ARGB.
        graphics.drawString(font, title, panelX + panelW / 2 - font.width(title) / 2, textY, -1, false);

        int lineY = textY + titleHeight;
        for (Line line : lines) {
            graphics.drawString(font, line.name(), textX, lineY, -1, false);
            if (line.scoreWidth() > 0) {
                // Scores are right-aligned against the inner padding using the width measured when
                // the lines were built.
                graphics.drawString(font, line.score(), panelX + panelW - pad - line.scoreWidth(),
                        lineY, -1, false);
            }
            lineY += rowHeight;
        }
	}
}
