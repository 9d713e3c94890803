// Stand-in for Minecraft's DisplaySlot: where an objective is shown (list, sidebar, below name, per team colour).
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME, TEAM_BLACK, TEAM_DARK_BLUE, TEAM_DARK_GREEN, TEAM_DARK_AQUA, TEAM_DARK_RED, TEAM_DARK_PURPLE,
    TEAM_GOLD, TEAM_GRAY, TEAM_DARK_GRAY, TEAM_BLUE, TEAM_GREEN, TEAM_AQUA, TEAM_RED, TEAM_LIGHT_PURPLE, TEAM_YELLOW, TEAM_WHITE;

    public static DisplaySlot teamColorToSlot(ChatFormatting color) {
        if (color == null || !color.isColor()) return null;
        try { return valueOf("TEAM_" + color.name()); } catch (IllegalArgumentException e) { return null; }
    }
}
