/*
 * Keeps per-owner, per-ID cooldowns as absolute end ticks in server time. start and tryStart store
 * now plus the duration. getRemaining and isReady subtract the current tick, treating a missing
 * entry as 0. Owners are turned into keys by kind: an entity by UUID, a block by its tile entity,
 * an item by its stack. Expired entries are pruned every 20 ticks, and all entries are dropped on
 * server stop.
 */
package top.symebex.script.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.item.IItemScripted;

@EventBusSubscriber(modid = "symebex")
public final class ScriptCooldowns {
    private record Key(Object owner, String id) {}
    private record EntityOwner(UUID uuid) {}
    /**
     * Maps each owner and ID to the server tick at which its cooldown ends.
     */
    private static final Map<Key, Integer> ENDS = new HashMap<>();

    /**
     * Starts or replaces a server-tick cooldown. A duration of zero clears it.
     *
     * <p>Valid owners are players, NPCs, scripted blocks/doors, and scripted
     * item carriers. Cooldowns disappear on server stop and are not persisted.
     */
    public void start(Object owner, String id, int durationTicks) {
        if (durationTicks < 0) throw new IllegalArgumentException("durationTicks must be nonnegative");
        int now = ScriptWorld.server().getTickCount();
        Key key = key(owner, id);
        // A zero duration removes any cooldown that exists, so the owner is ready at once.
        if (durationTicks == 0) ENDS.remove(key);
        else ENDS.put(key, now + durationTicks);
    }

    /** Returns the remaining ticks; unknown and expired cooldowns return zero. */
    public int getRemaining(Object owner, String id) {
        int now = ScriptWorld.server().getTickCount();
        // A missing key defaults to now, giving 0. With end 120 and now 100 this returns 20. Past
        // the end tick it is clamped to 0.
        return Math.max(0, ENDS.getOrDefault(key(owner, id), now) - now);
    }

    public boolean isReady(Object owner, String id) {
        return getRemaining(owner, id) == 0;
    }

    /**
     * Starts the cooldown only if none is active. A zero duration records no
     * cooldown.
     */
    public boolean tryStart(Object owner, String id, int durationTicks) {
        if (durationTicks < 0) throw new IllegalArgumentException("durationTicks must be nonnegative");
        int now = ScriptWorld.server().getTickCount();
        Key key = key(owner, id);
        // An active cooldown blocks the start, and the stored end is left unchanged.
        if (ENDS.getOrDefault(key, now) - now > 0) return false;
        // A zero duration still reports success but stores nothing.
        if (durationTicks > 0) ENDS.put(key, now + durationTicks);
        return true;
    }

    public void clear(Object owner, String id) {
        ScriptWorld.server(); ENDS.remove(key(owner, id));
    }

    private static Key key(Object owner, String id) {
        // IDs must be non-blank and at most 128 characters. The check runs before the owner is
        // inspected.
        if (id == null || id.isBlank() || id.length() > 128)
            throw new IllegalArgumentException("Invalid cooldown ID");
        if (owner instanceof IEntity<?> entity)
            return new Key(new EntityOwner(entity.getMCEntity().getUUID()), id);
        if (owner instanceof IBlock block && block.getMCTileEntity() != null)
            return new Key(block.getMCTileEntity(), id);
        if (owner instanceof IItemScripted item) return new Key(item.getMCItemStack(), id);
        throw new IllegalArgumentException("Expected NPC, player, scripted block, door or carrier");
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();
        // Pruning runs only on ticks that are multiples of 20. Reads never depend on it because
        // expired ends already count as 0.
        if (now % 20 == 0) ENDS.values().removeIf(end -> end - now <= 0);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { ENDS.clear(); }
}
