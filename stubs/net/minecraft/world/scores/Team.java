// Stand-in for Minecraft's Team: a named group of score holders with a colour.
package net.minecraft.world.scores;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class Team {
    public abstract String getName();
    public abstract ChatFormatting getColor();
    public abstract Collection<String> getPlayers();
    public abstract MutableComponent getFormattedName(Component name);

    public boolean isAlliedTo(Team other) { return other != null && this == other; }
}
