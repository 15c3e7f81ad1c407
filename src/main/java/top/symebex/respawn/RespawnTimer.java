package top.symebex.respawn;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * One NPC's pending respawn, held both as a wall-clock deadline (what the NPC's KilledTime holds)
 * and as a deadline on its level's game clock; gameClock tells which one counts.
 */
public record RespawnTimer(UUID owner, RespawnClock clock, boolean gameClock, long wallDeadline, long gameDeadline) {
    public static final String KEY = "SymeBexRespawn";

    /** What is left of a wall-clock deadline, never negative. */
    public static long remaining(long killedtime, long wall) {
        return Math.max(0L, killedtime - wall);
    }

    public static RespawnTimer start(UUID owner, RespawnClock clock, long remaining, boolean gameClock, long wall) {
        return new RespawnTimer(owner, clock, gameClock, wall + remaining, clock.now() + remaining);
    }

    /** The same timer for this owner, clock and mode, carrying over what is left on the clock that counted. */
    public RespawnTimer rebind(UUID owner, RespawnClock clock, boolean gameClock, long wall) {
        if (owner.equals(this.owner) && clock.equals(this.clock) && gameClock == this.gameClock) return this;
        long left = this.gameClock ? Math.max(0L, gameDeadline - this.clock.now()) : remaining(wallDeadline, wall);
        return start(owner, clock, left, gameClock, wall);
    }

    public boolean ready(long now) {
        return now >= gameDeadline;
    }

    /** A saved game-clock timer resumes with its game time left; otherwise the saved KilledTime counts. */
    public static RespawnTimer read(CompoundTag tag, UUID owner, RespawnClock clock, boolean gameClock, long wall) {
        CompoundTag saved = tag.getCompound(KEY);
        long left = saved.getBoolean("GameClock") ? Math.max(0L, saved.getLong("Remaining"))
                : remaining(tag.getLong("KilledTime"), wall);
        return start(owner, clock, left, gameClock, wall);
    }

    public void write(CompoundTag tag, long now) {
        CompoundTag saved = new CompoundTag();
        saved.putBoolean("GameClock", gameClock);
        saved.putLong("Remaining", Math.max(0L, gameDeadline - now));
        tag.put(KEY, saved);
    }
}
