/*
 * Gives an addon a handle on NpcDataExternalStore for the set of root tag names it registers, then
 * forwards NPC load, save and portability calls to the store entry it received. Call register
 * first; each instance holds only that entry. saveNpc throws when called off the NPC's server
 * thread. makePortable returns false when no server is running or the caller is off its thread.
 */
package top.symebex.api;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.persist.NpcDataExternalStore;

public final class NbtSeparationApi {

    private final NpcDataExternalStore store;

    private NbtSeparationApi(NpcDataExternalStore store) {
        this.store = store;
    }

    /**
     * Set.of throws on a duplicate or null root, so each root name must be given once and none may
     * be null.
     */
    public static NbtSeparationApi register(ResourceLocation id, String... roots) {
        return new NbtSeparationApi(NpcDataExternalStore.registerAddon(
                id, Set.of(roots)));
    }

    public boolean prepareLoad(EntityNPCInterface npc, CompoundTag tag) {
        return store.prepareEarlyLoad(npc, tag);
    }

    public void saveNpc(EntityNPCInterface npc, CompoundTag tag) {
        // With a null NPC or one that has no server, the thread check is skipped and the store
        // still gets the call.
        MinecraftServer server = npc == null ? null : npc.getServer();
        if (server != null && !server.isSameThread()) {
            throw new IllegalStateException("NBT separation save requires the logical server thread");
        }
        store.saveNpc(npc, tag);
    }

    /**
     * Returns {@code false} unless called on the current server's thread.
     */
    public boolean makePortable(CompoundTag tag) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null && server.isSameThread() && store.makePortable(tag);
    }
}
