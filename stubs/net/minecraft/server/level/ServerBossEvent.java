// Stand-in for Minecraft's ServerBossEvent: only what this project uses.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

// Tracks which players see the bar; updates would be sent to them.
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private final Set<ServerPlayer> unmodifiablePlayers = Collections.unmodifiableSet(players);
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    /**
     * Only the set changes; Minecraft sends boss bar packets on add, remove and visibility
     * changes, and none are sent here.
     */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        if (!players.isEmpty()) {
            for (ServerPlayer player : java.util.List.copyOf(players)) removePlayer(player);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) this.visible = visible;
    }

    public Collection<ServerPlayer> getPlayers() {
        return unmodifiablePlayers;
    }
}
