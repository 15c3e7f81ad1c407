// Stand-in for Minecraft's PlayerTeam: only what this project uses.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashSet;

public class PlayerTeam {
    private final String name;
    private final Collection<String> players = new HashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getPlayers() {
        return players;
    }
}
