// Stand-in for Minecraft's Scoreboard: only what this project uses.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

// Teams by name and the team of each score holder (player name or entity UUID string).
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        team.getPlayers().add(player);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        return team != null && team.getPlayers().remove(player);
    }
}
