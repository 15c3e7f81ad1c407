/*
 * Keeps a per-NPC respawn timer that can run on a level-wide game clock instead of wall time when
 * the config flag is on. The timer is created at death, restored from save data, or started lazily
 * by symebex$timer, and every use rebinds it to the current clock, flag and wall time. At the head
 * of tickDeath the timer is refreshed, and the native wall-clock read inside tickDeath is either
 * passed through or forced to pass or fail from the game-clock deadline. Save writes the timer and
 * killedtime only while a respawn is pending, and reset and load discard the previous timer.
 */
package top.symebex.mixin;

import bin.cnpcplus.config.CnpcPlusConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.respawn.RespawnClock;
import top.symebex.respawn.RespawnTimer;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCRespawnClock {
    /**
     * Null until a death, a load or a death tick needs it; reset sets it back to null, and so does
     * the start of every load.
     */
    @Unique private RespawnTimer symebex$respawnTimer;

    @Unique
    private boolean symebex$clockEnabled() {
        return CnpcPlusConfig.NPC_RESPAWN_GAME_CLOCK.get();
    }

    /**
     * Starts the timer if missing, using the time left until killedtime if one is set, else the
     * full respawnTime in milliseconds with negatives treated as zero (respawnTime 30 gives
     * 30000). Each call then rebinds the timer to the given clock, flag and wall time. With the
     * game clock off, killedtime is overwritten with the timer's wall deadline, so the native
     * check reads the same deadline.
     */
    @Unique
    private RespawnTimer symebex$timer(
            EntityNPCInterface npc, RespawnClock clock, long wall) {
        final boolean enabled = symebex$clockEnabled();
        if (symebex$respawnTimer == null) {
            final long remaining = npc.killedtime > 0L
                    ? RespawnTimer.remaining(npc.killedtime, wall)
                    : Math.max(0L, npc.stats.respawnTime) * 1000L;
            symebex$respawnTimer = RespawnTimer.start(
                    npc.getUUID(), clock, remaining, enabled, wall);
        }
        symebex$respawnTimer = symebex$respawnTimer.rebind(
                npc.getUUID(), clock, enabled, wall);
        if (!enabled) npc.killedtime = symebex$respawnTimer.wallDeadline();
        return symebex$respawnTimer;
    }

    @Inject(
            method = "remove",
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/roles/RoleInterface;killed()V"),
            require = 1)
    private void symebex$recordDeath(Entity.RemovalReason reason, CallbackInfo ci) {
        final EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (!(npc.level() instanceof ServerLevel level)) return;
        final RespawnClock clock = RespawnClock.get(level);
        final long wall = System.currentTimeMillis();
        // Start the timer before the role is told about the death.
        if (symebex$respawnTimer == null) {
            // Starting here with the full respawnTime means symebex$timer does not derive the
            // remaining time from killedtime; the call below then rebinds the timer and, with the
            // clock off, copies its wall deadline into killedtime.
            symebex$respawnTimer = RespawnTimer.start(npc.getUUID(), clock,
                    Math.max(0L, npc.stats.respawnTime) * 1000L, symebex$clockEnabled(), wall);
        }
        symebex$timer(npc, clock, wall);
    }

    /** Brings the timer up to date before the native death tick reads the deadline. */
    @Inject(method = "tickDeath", at = @At("HEAD"), require = 1)
    private void symebex$convertBeforeNativeRead(CallbackInfo ci) {
        final EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (!(npc.level() instanceof ServerLevel level)) return;
        // NPCs with spawnCycle 3 or 4 get no timer from this hook, and the load and save hooks
        // skip them the same way.
        if (npc.stats.spawnCycle == 3 || npc.stats.spawnCycle == 4) return;
        symebex$timer(npc, RespawnClock.get(level), System.currentTimeMillis());
    }

    /**
     * With the game clock enabled, makes the native wall-clock comparison pass or
     * fail according to the game-clock deadline.
     */
    @Redirect(
            method = "tickDeath",
            at = @At(value = "INVOKE", target = "Ljava/lang/System;currentTimeMillis()J"),
            require = 1)
    private long symebex$compareGameDeadline() {
        final EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        final long wall = System.currentTimeMillis();
        if (!(npc.level() instanceof ServerLevel level)) return wall;
        final RespawnClock clock = RespawnClock.get(level);
        // The timer is refreshed before the flag check, so even when wall time is returned,
        // killedtime has just been synced to the timer's wall deadline.
        final RespawnTimer timer = symebex$timer(npc, clock, wall);
        if (!symebex$clockEnabled()) return wall;
        // Long.MAX_VALUE is later than any stored deadline and Long.MIN_VALUE is earlier than any,
        // so the native comparison reports ready exactly when the game-clock timer does.
        return timer.ready(clock.now()) ? Long.MAX_VALUE : Long.MIN_VALUE;
    }

    @Inject(
            method = "readAdditionalSaveData",
            at = @At("RETURN"),
            require = 1)
    private void symebex$loadDeadline(CompoundTag tag, CallbackInfo ci) {
        final EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // The timer is cleared first so a load never keeps one from before; it stays null whenever
        // a guard below returns.
        symebex$respawnTimer = null;
        if (!(npc.level() instanceof ServerLevel level)) return;
        if (npc.stats.spawnCycle == 3 || npc.stats.spawnCycle == 4) return;
        // Only a pending respawn is restored, meaning a recorded kill time or health at or below
        // zero.
        if (!(npc.killedtime > 0L || npc.getHealth() <= 0.0F)) return;
        final long wall = System.currentTimeMillis();
        final RespawnClock clock = RespawnClock.get(level);
        symebex$respawnTimer = RespawnTimer.read(
                tag, npc.getUUID(), clock, symebex$clockEnabled(), wall);
        // The timer read from the tag is then rebound, and killedtime is synced when the clock is
        // off.
        symebex$timer(npc, clock, wall);
    }

    @Inject(
            method = "addAdditionalSaveData",
            at = @At("RETURN"),
            require = 1)
    private void symebex$saveDeadline(CompoundTag tag, CallbackInfo ci) {
        final EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (!(npc.level() instanceof ServerLevel level)
                || npc.stats.spawnCycle == 3 || npc.stats.spawnCycle == 4
                || !(npc.killedtime > 0L || npc.getHealth() <= 0.0F)) {
            // No pending respawn: drop any stale timer.
            tag.remove("SymeBexRespawn");
            return;
        }
        final RespawnClock clock = RespawnClock.get(level);
        // The timer is written with the game clock's current time, and KilledTime is then
        // overwritten with the killedtime that symebex$timer may have just updated.
        symebex$timer(npc, clock, System.currentTimeMillis()).write(tag, clock.now());
        tag.putLong("KilledTime", npc.killedtime);
    }

    @Inject(method = "reset", at = @At("HEAD"), require = 1)
    private void symebex$clearDeadline(CallbackInfo ci) { symebex$respawnTimer = null; }
}
