// Stand-in for Minecraft's PlayerTeam: a scoreboard team with display name, colour, prefix/suffix and members.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName, playerPrefix = Component.empty(), playerSuffix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    @Override
    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    /**
     * Setters here only store the value; Minecraft's team setters also call
     * scoreboard.onTeamChanged, and its setDisplayName throws IllegalArgumentException on null.
     */
    public void setDisplayName(Component name) { displayName = name; }
    @Override
    public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting color) { this.color = color; }
    public Component getPlayerPrefix() { return playerPrefix; }
    public void setPlayerPrefix(Component prefix) { playerPrefix = prefix == null ? Component.empty() : prefix; }
    public Component getPlayerSuffix() { return playerSuffix; }
    public void setPlayerSuffix(Component suffix) { playerSuffix = suffix == null ? Component.empty() : suffix; }
    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }
    public void setAllowFriendlyFire(boolean allow) { allowFriendlyFire = allow; }
    @Override
    public Collection<String> getPlayers() { return players; }

    @Override
    public MutableComponent getFormattedName(Component name) {
        MutableComponent out = Component.empty().append(playerPrefix).append(name).append(playerSuffix);
        return color != ChatFormatting.RESET ? out.withStyle(color) : out;
    }

    public static MutableComponent formatNameForTeam(Team team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }
}
