/*
 * Client-side holding area for NPC spawn data whose entity id is not yet present in the client
 * level. store keeps a copy of the tag with a timestamp, replacing any earlier entry for the same
 * id. tick applies each entry once the matching EntityNPCInterface appears, drops entries older
 * than ten seconds, and clears everything when there is no level.
 */
package top.symebex.sync.client;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import noppes.npcs.entity.EntityNPCInterface;

@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class PendingNpcUpdateStore {
    /**
     * The concurrent map lets tick remove through its iterator without
     * ConcurrentModificationException when entries change meanwhile.
     */
    private static final Map<Integer, Entry> PENDING = new ConcurrentHashMap<>();
    /**
     * 10000 ms, which is ten seconds.
     */
    private static final long MAX_AGE_MS = 10000L;

    private PendingNpcUpdateStore() {}

    public static void store(int id, CompoundTag data) {
        // Negative ids and null tags are ignored.
        if (id < 0 || data == null) {
            return;
        }
        // The copy keeps later changes to the caller's tag out of the stored entry.
        PENDING.put(id, new Entry(data.copy(), System.currentTimeMillis()));
    }

    // Runs after each client tick, so a cached update is applied once its entity has arrived.
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (PENDING.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level loaded, no entity can match, so all pending data is dropped.
            PENDING.clear();
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Entry>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> e = it.next();
            Entity entity = mc.level.getEntity(e.getKey());
            // An entity that exists but is not an NPC leaves the entry waiting until it expires.
            if (entity instanceof EntityNPCInterface npc) {
                try {
                    // Failures from readSpawnData are swallowed and the entry is still removed, so
                    // it is never retried.
                    npc.readSpawnData(e.getValue().data);
                } catch (Throwable ignored) {
                }
                it.remove();
            } else if (now - e.getValue().createdMs > MAX_AGE_MS) {
                it.remove();
            }
        }
    }

    private static final class Entry {
        final CompoundTag data;
        final long createdMs;

        Entry(CompoundTag data, long createdMs) {
            this.data = data;
            this.createdMs = createdMs;
        }
    }
}
