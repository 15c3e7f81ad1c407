/*
 * Reassembles image chunks on the client and, when the chunk flagged last arrives, passes the
 * whole byte array to TransportClientCache.acceptImage. Unfinished downloads are kept in BUFFERS
 * and NEXT_SEQ, keyed by the sanitized key alone, and chunks must arrive in order starting at seq
 * 0. Out-of-order or oversize data drops the unfinished download without notice, and clear() drops
 * all of them at once.
 */
package top.symebex.transport.network;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.transport.TransportKeys;
import top.symebex.transport.client.TransportClientCache;

/**
 * Server -> client streaming of a transport station image in bounded chunks,
 * so an image never has to fit in one custom packet.
 */
public class PacketTransportImageResponse implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketTransportImageResponse> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_image_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportImageResponse> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> packet.encode(buf), buf -> decode((FriendlyByteBuf) buf));

    private static final int CHUNK = 32 * 1024;
    private static final int MAX_FILE = 4 * 1024 * 1024;
    /**
     * Caps how many keys can be downloading at once. Chunks for a new key beyond 32 are dropped.
     */
    private static final int MAX_TRANSFERS_PER_STEP = 32;
    private static final Map<String, ByteArrayOutputStream> BUFFERS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> NEXT_SEQ = new ConcurrentHashMap<>();

    private final String key;
    private final int seq;
    private final boolean last;
    private final byte[] data;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PacketTransportImageResponse(String key, int seq, boolean last, byte[] data) {
        this.key = key;
        this.seq = seq;
        this.last = last;
        this.data = data;
    }

    public static int chunkSize() {
        return CHUNK;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(key, TransportKeys.MAX_LENGTH);
        buf.writeVarInt(seq);
        buf.writeBoolean(last);
        buf.writeVarInt(data.length);
        buf.writeBytes(data);
    }

    public static PacketTransportImageResponse decode(FriendlyByteBuf buf) {
        String k = buf.readUtf(TransportKeys.MAX_LENGTH);
        int s = buf.readVarInt();
        boolean l = buf.readBoolean();
        int len = buf.readVarInt();
        // Seq must stay below MAX_FILE / CHUNK = 128, so one image is at most 128 chunks of 32
        // KiB, exactly 4 MiB. The readableBytes check keeps the allocation from exceeding the
        // bytes actually present.
        if (s < 0 || s >= MAX_FILE / CHUNK || len < 0 || len > CHUNK || len > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid transport image response");
        }
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new PacketTransportImageResponse(k, s, l, bytes);
    }

    public void handle(IPayloadContext context) {
        // Only clientbound packets are processed, and the reassembly runs as queued work rather
        // than inside the network handler.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> receive(key, seq, last, data));
        }
    }

    private static void receive(String key, int seq, boolean last, byte[] data) {
        String safeKey = TransportKeys.sanitize(key);
        if (safeKey.isEmpty()) {
            return;
        }
        if (!BUFFERS.containsKey(safeKey) && BUFFERS.size() >= MAX_TRANSFERS_PER_STEP) {
            return;
        }
        // The sequence is checked before a buffer is created, so a stray chunk for an unknown key
        // allocates nothing. On a mismatch the key's state is removed, and the next chunk must be
        // seq 0 again.
        int next = NEXT_SEQ.getOrDefault(safeKey, 0);
        if (seq != next) {
            BUFFERS.remove(safeKey);
            NEXT_SEQ.remove(safeKey);
            return;
        }
        ByteArrayOutputStream buf = BUFFERS.computeIfAbsent(safeKey, k -> new ByteArrayOutputStream());
        if (data.length > 0) {
            buf.write(data, 0, data.length);
        }
        // The size is checked after every append, including the last chunk, so an assembled image
        // never exceeds 4 MiB.
        if (buf.size() > MAX_FILE) {
            BUFFERS.remove(safeKey);
            NEXT_SEQ.remove(safeKey);
            return;
        }
        // The expected seq advances only once the size check has passed.
        NEXT_SEQ.put(safeKey, next + 1);
        if (!last) {
            return;
        }
        byte[] all = buf.toByteArray();
        BUFFERS.remove(safeKey);
        NEXT_SEQ.remove(safeKey);
        // An image whose chunks were all empty is dropped rather than cached.
        if (all.length > 0) {
            TransportClientCache.acceptImage(safeKey, all);
        }
    }

    /**
     * After this, chunks arriving for a dropped key are discarded until a new transfer starts
     * again at seq 0.
     */
    public static void clear() {
        BUFFERS.clear();
        NEXT_SEQ.clear();
    }
}
