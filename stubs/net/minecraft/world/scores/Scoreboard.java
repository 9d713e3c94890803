// Stand-in for Minecraft's Scoreboard: teams, objectives, display slots and scores as plain maps.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);
    private final Map<String, Map<Objective, Score>> playerScores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    // ---- objectives
    public Objective getObjective(String name) { return objectives.get(name); }
    public Collection<Objective> getObjectives() { return objectives.values(); }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType,
                                  boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, o);
        return o;
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        displayObjectives.values().removeIf(o -> o == objective);
        playerScores.values().forEach(m -> m.remove(objective));
    }

    public Objective getDisplayObjective(DisplaySlot slot) { return displayObjectives.get(slot); }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) displayObjectives.remove(slot);
        else displayObjectives.put(slot, objective);
    }

    // ---- scores
    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return playerScores.computeIfAbsent(holder.getScoreboardName(), k -> new LinkedHashMap<>()).computeIfAbsent(objective, o -> new Score());
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        playerScores.forEach((owner, scores) -> {
            Score s = scores.get(objective);
            if (s != null) out.add(new PlayerScoreEntry(owner, s.value(), s.display(), s.numberFormat()));
        });
        return out;
    }

    public void resetSinglePlayerScore(ScoreHolder holder, Objective objective) {
        Map<Objective, Score> scores = playerScores.get(holder.getScoreboardName());
        if (scores != null) scores.remove(objective);
    }

    public void resetAllPlayerScores(ScoreHolder holder) { playerScores.remove(holder.getScoreboardName()); }

    // ---- teams
    public PlayerTeam getPlayerTeam(String name) { return teamsByName.get(name); }
    public Collection<PlayerTeam> getPlayerTeams() { return teamsByName.values(); }
    public Collection<String> getTeamNames() { return teamsByName.keySet(); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String p : new ArrayList<>(team.getPlayers())) removePlayerFromTeam(p, team);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = getPlayersTeam(player);
        if (team == null) return false;
        removePlayerFromTeam(player, team);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
