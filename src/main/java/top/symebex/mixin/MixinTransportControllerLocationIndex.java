/*
 * Sends TransportController's location writes and deletions through TransportLocationIndex, which
 * takes both the locations map and the categories map. setLocation is replaced outright. In
 * saveLocation, the two HashMap.put calls go to the index, and incoming data with a missing or
 * unknown Id is first copied with Id set to -1. After saveLocation returns, the saving NPC is
 * recorded as the location's owner. removeLocation and removeCategory are replaced by versions
 * that clear the index, save categories and send the deleted ids to players.
 */
package top.symebex.mixin;

import java.util.HashMap;
import java.util.LinkedHashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.TransportCategory;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.transport.TransportLocationIndex;
import top.symebex.transport.TransportVisualMeta;
import top.symebex.transport.network.PacketTransportMetaResponse;

@Mixin(value = TransportController.class, remap = false)
public abstract class MixinTransportControllerLocationIndex {
    @Shadow private HashMap<Integer, TransportLocation> locations;
    @Shadow public HashMap<Integer, TransportCategory> categories;
    @Shadow public abstract void saveCategories();

    @Inject(method = "setLocation", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$setLocation(TransportLocation location, CallbackInfo ci) {
        TransportLocationIndex.put(locations, categories, location);
        ci.cancel();
    }

    /**
     * require = 2 means both put calls in saveLocation must be matched. The redirect returns the
     * previous mapping, as HashMap.put does.
     */
    @Redirect(method = "saveLocation", require = 2, at = @At(value = "INVOKE",
            target = "Ljava/util/HashMap;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object symebex$saveLocation(HashMap<Integer, TransportLocation> map, Object key, Object value) {
        // The old value is read before the index write, because that write can replace it.
        Object previous = map.get(key);
        TransportLocationIndex.put(locations, categories, (TransportLocation) value);
        return previous;
    }

    @ModifyVariable(method = "saveLocation", at = @At("HEAD"), argsOnly = true, require = 1)
    private CompoundTag symebex$missingLocationId(CompoundTag data) {
        // && binds tighter than ||, so the data passes through unchanged when it is null or when
        // it has an Id already present in locations. Otherwise, for example with Id 7 not in the
        // map, a copy carries Id -1 and the caller's tag is left as it was.
        if (data == null || data.contains("Id") && locations.containsKey(data.getInt("Id"))) return data;
        CompoundTag copy = data.copy();
        copy.putInt("Id", -1);
        return copy;
    }

    /**
     * The NPC that saves a location owns it, so deleting that NPC removes the location
     * (MixinEntityNPCTransportDelete).
     */
    @Inject(method = "saveLocation", at = @At("RETURN"), require = 1)
    private void symebex$claimLocation(int categoryId, CompoundTag data, Player player, EntityNPCInterface npc,
            CallbackInfoReturnable<TransportLocation> cir) {
        // Returns without saving when there is no NPC, when the result is not TransportVisualMeta
        // (null included), or when this NPC already owns the location.
        if (npc == null || !(cir.getReturnValue() instanceof TransportVisualMeta meta) || npc.getUUID().equals(meta.symebex$getOwner())) return;
        meta.symebex$setOwner(npc.getUUID());
        // saveLocation has written the file before returning.
        saveCategories();
    }

    @Inject(method = "removeLocation", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$removeEveryIndex(int id, CallbackInfoReturnable<TransportLocation> cir) {
        // Categories are saved only when something was removed, but the deleted id is sent to
        // players either way.
        TransportLocation removed = TransportLocationIndex.remove(locations, categories, id);
        if (removed != null) saveCategories();
        symebex$notifyDeleted(new int[]{ id });
        cir.setReturnValue(removed);
    }

    @Inject(method = "removeCategory", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$removeCategory(int id, CallbackInfo ci) {
        // Cancelling first means the stock removal never runs, not even on the early return below.
        ci.cancel();
        TransportCategory category = categories.get(id);
        // The last remaining category and unknown ids are left alone.
        if (categories.size() == 1 || category == null) return;
        // Ids come from the category's own map and from any location whose category is this same
        // object. The LinkedHashSet drops duplicates and keeps insertion order.
        LinkedHashSet<Integer> ids = new LinkedHashSet<>(category.locations.keySet());
        for (TransportLocation location : locations.values()) if (location.category == category) ids.add(location.id);
        for (int location : ids) TransportLocationIndex.remove(locations, categories, location);
        categories.remove(id);
        saveCategories();
        symebex$notifyDeleted(ids.stream().mapToInt(Integer::intValue).toArray());
    }

    @Unique
    private void symebex$notifyDeleted(int[] ids) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Nothing is sent when no server is running or the id list is empty.
        if (server == null || ids.length == 0) return;
        CompoundTag update = new CompoundTag();
        update.putIntArray("Deleted", ids);
        // Only players whose connection has this payload's channel registered are sent the packet.
        // The packet holds a tag with a Deleted int array.
        for (ServerPlayer player : server.getPlayerList().getPlayers())
            if (NetworkRegistry.hasChannel(player.connection, PacketTransportMetaResponse.TYPE.id()))
                PacketDistributor.sendToPlayer(player, new PacketTransportMetaResponse(update, true),
                        new CustomPacketPayload[0]);
    }
}
