package top.symebex.respawn;

import net.minecraft.server.level.ServerLevel;

/** The game clock of a level in milliseconds: 50 per game tick, so it stops when the server does. */
public record RespawnClock(ServerLevel level) {
    public static RespawnClock get(ServerLevel level) {
        return new RespawnClock(level);
    }

    public long now() {
        return level.getGameTime() * 50L;
    }
}
