/*
 * Serves a stored station image to the player who asked for it. The handler sanitizes the key,
 * reads the bytes through TransportImageIO and streams them back as PacketTransportImageResponse
 * chunks numbered from 0, with the last flag set on the final one. Nothing is sent back when the
 * key sanitizes to empty or when no image data is found.
 */
package top.symebex.transport.network;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.transport.TransportImageIO;
import top.symebex.transport.TransportKeys;

/** Client -> server request for a transport station image. */
public class PacketTransportImageRequest implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketTransportImageRequest> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_image_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportImageRequest> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> packet.encode(buf), buf -> decode((FriendlyByteBuf) buf));

    private final String key;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PacketTransportImageRequest(String key) {
        this.key = key;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(key, TransportKeys.MAX_LENGTH);
    }

    public static PacketTransportImageRequest decode(FriendlyByteBuf buf) {
        return new PacketTransportImageRequest(buf.readUtf(TransportKeys.MAX_LENGTH));
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sender)) {
                return;
            }
            String safeKey = TransportKeys.sanitize(key);
            if (safeKey.isEmpty()) {
                return;
            }
            // A null result sends no packets at all. A zero-length array sends none either, since
            // the loop body never runs.
            byte[] data = TransportImageIO.read(safeKey);
            if (data == null) {
                return;
            }
            // The chunk size comes from the response class, so the split matches the length limit
            // its decode enforces.
            int chunk = PacketTransportImageResponse.chunkSize();
            int seq = 0;
            // For example, 70000 bytes go out as chunks of 32768, 32768 and 4464 bytes with seq 0,
            // 1 and 2. Last is true only for seq 2, where off + len reaches 70000.
            for (int off = 0; off < data.length; off += chunk, seq++) {
                int len = Math.min(chunk, data.length - off);
                byte[] part = Arrays.copyOfRange(data, off, off + len);
                PacketDistributor.sendToPlayer(sender,
                        new PacketTransportImageResponse(safeKey, seq, off + len >= data.length, part));
            }
        });
    }
}
