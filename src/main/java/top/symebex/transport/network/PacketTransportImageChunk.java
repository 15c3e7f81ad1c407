/*
 * Reassembles image uploads that the client sends in numbered chunks. Once an empty chunk arrives,
 * it stores the bytes through TransportImageIO and replies with a PacketTransportMetaResponse.
 * Unfinished uploads live in two shared maps, BUFFERS for the bytes and NEXT_SEQ for the expected
 * sequence number, both keyed by "player UUID:sanitized key", so two players uploading the same
 * key never mix. Chunks must arrive as seq 0, 1, 2 and so on, and any gap or repeat discards the
 * transfer. The logout and server-stop handlers remove transfers that were never finished.
 */
package top.symebex.transport.network;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;

import top.symebex.transport.TransportImageIO;
import top.symebex.transport.TransportKeys;

/**
 * Client -> server chunk of a transport station image upload. An empty chunk
 * ends the transfer; the completed file is acknowledged with a
 * {@code PacketTransportMetaResponse} carrying the ImageSaved/ImageKey entries.
 */
@EventBusSubscriber(modid = "symebex")
public class PacketTransportImageChunk implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketTransportImageChunk> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_image_chunk"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportImageChunk> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> packet.encode(buf), buf -> decode((FriendlyByteBuf) buf));

    /**
     * Caps the payload of one chunk. Since 4 MiB / 32 KiB is 128, decode accepts seq values from 0
     * up to 128.
     */
    private static final int CHUNK = 32 * 1024;
    /**
     * At most 32 uploads may be open at once across all players. A chunk that would start a
     * further upload is dropped, while uploads already open carry on.
     */
    private static final int MAX_TRANSFERS_PER_STEP = 32;
    private static final int MAX_FILE = 4 * 1024 * 1024;

    private static final Map<String, ByteArrayOutputStream> BUFFERS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> NEXT_SEQ = new ConcurrentHashMap<>();

    private final String key;
    private final int seq;
    private final byte[] data;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PacketTransportImageChunk(String key, int seq, byte[] data) {
        this.key = key;
        this.seq = seq;
        this.data = data;
    }

    public static int chunkSize() {
        return CHUNK;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(key, TransportKeys.MAX_LENGTH);
        buf.writeVarInt(seq);
        buf.writeVarInt(data.length);
        buf.writeBytes(data);
    }

    public static PacketTransportImageChunk decode(FriendlyByteBuf buf) {
        String k = buf.readUtf(TransportKeys.MAX_LENGTH);
        int s = buf.readVarInt();
        int len = buf.readVarInt();
        // Seq may reach MAX_FILE / CHUNK = 128 inclusive. That fits 128 full 32 KiB chunks (seq
        // 0-127, exactly 4 MiB) plus the empty terminator at seq 128. Checking len against
        // readableBytes keeps the array from being allocated larger than what the buffer holds.
        if (s < 0 || s > MAX_FILE / CHUNK || len < 0 || len > CHUNK || len > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid transport image chunk");
        }
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new PacketTransportImageChunk(k, s, bytes);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sender)) {
                return;
            }
            // Senders without the NPC_ADVANCED permission are ignored and get no reply.
            if (!CustomNpcsPermissions.hasPermission(sender, CustomNpcsPermissions.NPC_ADVANCED)) {
                return;
            }
            String safeKey = TransportKeys.sanitize(key);
            if (safeKey.isEmpty()) {
                return;
            }
            String transfer = sender.getUUID() + ":" + safeKey;
            // The limit refuses only new transfers; a key already in BUFFERS passes through.
            if (!BUFFERS.containsKey(transfer) && BUFFERS.size() >= MAX_TRANSFERS_PER_STEP) {
                return;
            }
            ByteArrayOutputStream buf = BUFFERS.computeIfAbsent(transfer, k -> new ByteArrayOutputStream());
            int next = NEXT_SEQ.getOrDefault(transfer, 0);
            // On a mismatch both entries are removed, so the sender has to restart from seq 0. For
            // example, after a reset a late chunk with seq 3 meets next 0 and is dropped too.
            if (seq != next) {
                BUFFERS.remove(transfer);
                NEXT_SEQ.remove(transfer);
                return;
            }
            if (data.length > 0) {
                buf.write(data, 0, data.length);
            }
            // Seq advances even for the empty terminator. The entries are removed right after, so
            // it never matters.
            NEXT_SEQ.put(transfer, next + 1);
            if (data.length > 0) {
                // The size is checked after appending. An upload that exceeds 4 MiB is discarded
                // without any reply.
                if (buf.size() > MAX_FILE) {
                    BUFFERS.remove(transfer);
                    NEXT_SEQ.remove(transfer);
                }
                return;
            }
            // Only an empty chunk reaches this point. An upload made of nothing but an empty seq-0
            // chunk yields zero bytes, so write is skipped and the reply reports ImageSaved false.
            byte[] all = buf.toByteArray();
            BUFFERS.remove(transfer);
            NEXT_SEQ.remove(transfer);
            boolean ok = all.length > 0 && TransportImageIO.write(safeKey, all);
            try {
                CompoundTag out = new CompoundTag();
                out.putBoolean("ImageSaved", ok);
                out.putString("ImageKey", safeKey);
                // Any failure while building or sending the reply is swallowed, so the queued task
                // ends quietly after the write has already happened.
                PacketDistributor.sendToPlayer(sender, new PacketTransportMetaResponse(out, true));
            } catch (Throwable ignored) {
            }
        });
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Matching the prefix with its trailing colon removes only this player's transfers.
        String prefix = event.getEntity().getUUID() + ":";
        BUFFERS.keySet().removeIf(key -> key.startsWith(prefix));
        NEXT_SEQ.keySet().removeIf(key -> key.startsWith(prefix));
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        BUFFERS.clear();
        NEXT_SEQ.clear();
    }
}
