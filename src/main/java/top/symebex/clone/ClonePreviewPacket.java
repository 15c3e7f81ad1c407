/*
 * Handles clone preview requests from the client to the server, where each request carries a slot,
 * a tab, a clone name and a request id. The server handler runs on the game thread through
 * enqueueWork and keeps at most one Pending entry per player and slot. It checks permissions and
 * the selection, then hands the file read to a single background worker. The server tick polls
 * those reads and, once one finishes or five seconds pass, sends a Snapshot back with the bytes,
 * or with an empty array on denial, failure or timeout. The Snapshot echoes tab, name and request
 * so the client can match it, and logout and server stop cancel any reads still in flight.
 */
package top.symebex.clone;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcs;
import noppes.npcs.CustomNpcsPermissions;

import top.symebex.clone.client.ClonePreview;

/**
 * Registers the static tick, logout and stopped handlers on the event bus for the symebex mod id.
 */
@EventBusSubscriber(modid = "symebex")
public record ClonePreviewPacket(int slot, int tab, String name, long request) implements CustomPacketPayload {

    public static final Type<ClonePreviewPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "clone_preview"));
    /**
     * The slot is written as one byte and read back unsigned, so it always arrives as 0 to 255,
     * and handle then drops anything above 1. Names longer than 256 characters fail to encode or
     * decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClonePreviewPacket> STREAM_CODEC = StreamCodec.of(
        (b, p) -> { b.writeByte(p.slot); b.writeInt(p.tab); b.writeUtf(p.name, 256); b.writeLong(p.request); },
        b -> new ClonePreviewPacket(b.readUnsignedByte(), b.readInt(), b.readUtf(256), b.readLong())
    );
    // One worker, one small finite queue: preview file IO cannot occupy server threads or grow unbounded.
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
        new ArrayBlockingQueue<>(16), r -> { Thread t = new Thread(r, "SymeBex-ClonePreview"); t.setDaemon(true); return t; });
    /**
     * Keyed weakly by server, so a map left here does not keep a stopped server reachable. Each
     * inner map goes from player UUID to a two-element array indexed by slot. The maps are plain,
     * unsynchronized collections, read and changed from enqueued packet work and server event
     * handlers.
     */
    private static final Map<MinecraftServer, Map<UUID, Pending[]>> PENDING = new WeakHashMap<>();
    /**
     * Shared reply body for denied, invalid, failed, cancelled or timed-out reads.
     */
    private static final byte[] EMPTY = new byte[0];
    static { IO.allowCoreThreadTimeOut(true); }

    public Type<ClonePreviewPacket> type() { return TYPE; }

    public static void send(int slot, int tab, String name, long request) {
        PacketDistributor.sendToServer(new ClonePreviewPacket(slot, tab, name, request));
    }

    /**
     * Also checked again in tick before a finished read is sent. A player who switches items or
     * loses permission while the read runs therefore gets the empty reply. Holding the wand or the
     * mount is enough, but the cloner also needs one of the two spawner permissions.
     */
    private static boolean allowed(ServerPlayer player) {
        if (!CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)) return false;
        if (CustomNpcs.OpsOnly && !player.server.getPlayerList().isOp(player.getGameProfile())) return false;
        Item held = player.getMainHandItem().getItem();
        if (held == CustomItems.wand || held == CustomItems.mount) return true;
        return held == CustomItems.cloner
            && (CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.SPAWNER_MOB)
                || CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.SPAWNER_CREATE));
    }

    public static void handle(ClonePreviewPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A negative slot cannot occur here, because the codec reads it unsigned.
            if (!(ctx.player() instanceof ServerPlayer player) || packet.slot > 1) return;
            Map<UUID, Pending[]> players = PENDING.computeIfAbsent(player.server, s -> new HashMap<>());
            Pending[] slots = players.get(player.getUUID());
            if (slots == null) {
                // Caps the tracked players at 128 per server. A new player past that cap gets no
                // entry and no reply at all.
                if (players.size() >= 128) return;
                players.put(player.getUUID(), slots = new Pending[2]);
            }
            Pending previous = slots[packet.slot];
            // cancel(false) does not interrupt a read that has already started. Its result is
            // simply no longer referenced once the slot is replaced.
            if (previous != null && previous.future != null) previous.future.cancel(false);
            long now = System.nanoTime();
            // Throttles requests to one read per 150 ms per slot, measured from the last accepted
            // submission. For example, a read at 0 ms followed by a request at 100 ms stores the
            // new selection with no future, and tick ignores entries without a future, so nothing
            // is read or answered. A request at 200 ms then passes, because 200 − 0 ≥ 150.
            if (previous != null && now - previous.submitted < TimeUnit.MILLISECONDS.toNanos(150)) {
                // Clear the previous result while keeping the earlier throttle timestamp.
                slots[packet.slot] = new Pending(player.connection, packet.tab, packet.name, packet.request, previous.submitted, null);
                return;
            }
            // The timestamp is stored before validation, so denied or invalid requests also start
            // the throttle window.
            slots[packet.slot] = new Pending(player.connection, packet.tab, packet.name, packet.request, now, null);
            try {
                if (!allowed(player) || !ClonePreviewData.validSelection(packet.tab, packet.name)) {
                    reply(player, packet.tab, packet.name, packet.request, EMPTY);
                    return;
                }
                File world = CustomNpcs.getLevelSaveDirectory();
                // When the worker is busy and its 16-slot queue is full, submit throws
                // RejectedExecutionException, which the catch below turns into an empty reply.
                Future<byte[]> future = readAsync(new File(world, "clones"), world, packet.tab, packet.name);
                slots[packet.slot] = new Pending(player.connection, packet.tab, packet.name, packet.request, now, future);
            } catch (RuntimeException e) {
                reply(player, packet.tab, packet.name, packet.request, EMPTY);
            }
        });
    }

    /**
     * Also used by the client preview for local clone files. Purging first removes cancelled tasks
     * that are still queued, so they do not take up the 16 queue slots.
     */
    public static Future<byte[]> readAsync(File clones, File world, int tab, String name) {
        IO.purge();
        return IO.submit(() -> ClonePreviewData.read(clones, world, tab, name));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        Map<UUID, Pending[]> players = PENDING.get(event.getServer());
        if (players == null) return;
        for (Iterator<Map.Entry<UUID, Pending[]>> it = players.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, Pending[]> entry = it.next();
            Pending[] slots = entry.getValue();
            // A reconnect gives the player a new connection object. Comparing connections by
            // identity stops a result requested in an earlier session from reaching the new one.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            for (int i = 0; i < slots.length; i++) {
                Pending pending = slots[i];
                if (pending == null) continue;
                if (player == null || player.connection != pending.connection) {
                    if (pending.future != null) pending.future.cancel(false);
                    slots[i] = null;
                } else if (pending.future != null && (pending.future.isDone()
                        || System.nanoTime() - pending.submitted > TimeUnit.SECONDS.toNanos(5))) {
                    byte[] data = EMPTY;
                    try { if (pending.future.isDone() && allowed(player)) data = pending.future.get(); }
                    catch (Exception ignored) {}
                    pending.future.cancel(false);
                    // Keeps the entry, without its future, so the submitted time still throttles
                    // the next request. The entry therefore stays in the map, and counts toward
                    // the 128 cap, until a logout or reconnect clears it.
                    slots[i] = new Pending(pending.connection, pending.tab, pending.name, pending.request, pending.submitted, null);
                    reply(player, pending.tab, pending.name, pending.request, data);
                }
            }
            if (slots[0] == null && slots[1] == null) it.remove();
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Map<UUID, Pending[]> players = PENDING.get(player.server);
        // Removing the entry also frees its place under the 128-player cap.
        Pending[] slots = players == null ? null : players.remove(player.getUUID());
        if (slots == null) return;
        for (Pending pending : slots) if (pending != null && pending.future != null) pending.future.cancel(false);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every entry for the stopped server and cancels its reads. Purging then clears the
        // cancelled tasks from the worker queue.
        Map<UUID, Pending[]> players = PENDING.remove(event.getServer());
        if (players != null) for (Pending[] slots : players.values()) for (Pending pending : slots) if (pending != null && pending.future != null) pending.future.cancel(false);
        IO.purge();
    }

    private static void reply(ServerPlayer player, int tab, String name, long request, byte[] data) {
        // Sends only to clients that registered the snapshot channel, so a client without it gets
        // no payload that it could not decode.
        if (NetworkRegistry.hasChannel(player.connection, Snapshot.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, new Snapshot(tab, name, request, data));
        }
    }

    /**
     * Immutable, so every state change replaces the array element rather than editing it.
     */
    private record Pending(ServerGamePacketListenerImpl connection, int tab, String name, long request, long submitted,
                           Future<byte[]> future) {}

    public record Snapshot(int tab, String name, long request, byte[] bytes) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "clone_preview_snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeInt(p.tab); b.writeUtf(p.name, 256); b.writeLong(p.request); b.writeByteArray(p.bytes); },
            b -> new Snapshot(b.readInt(), b.readUtf(256), b.readLong(), b.readByteArray(512 * 1024))
        );
        public Type<Snapshot> type() { return TYPE; }
        public static void handle(Snapshot packet, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClonePreview.accept(packet.tab(), packet.name(), packet.request(), packet.bytes()));
        }
    }
}
