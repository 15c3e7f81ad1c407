/*
 * Server-to-client reply carrying one NBT compound and an editor flag. The image upload, metadata
 * request and metadata save handlers send it. On the client it passes both values unchanged to
 * TransportClientCache.acceptMeta on the main thread. On the wire it is the NBT followed by one
 * boolean.
 */
package top.symebex.transport.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.transport.client.TransportClientCache;

public class PacketTransportMetaResponse implements CustomPacketPayload {
    public static final Type<PacketTransportMetaResponse> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_meta_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportMetaResponse> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    buf -> decode(buf)
            );

    private final CompoundTag data;
    private final boolean editor;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PacketTransportMetaResponse(CompoundTag data, boolean editor) {
        // A null tag becomes an empty one, so encode never writes null; the same applies when
        // decode's readNbt yields null.
        this.data = data == null ? new CompoundTag() : data;
        this.editor = editor;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeNbt(data);
        buf.writeBoolean(editor);
    }

    public static PacketTransportMetaResponse decode(FriendlyByteBuf buf) {
        return new PacketTransportMetaResponse(buf.readNbt(), buf.readBoolean());
    }

    public void handle(IPayloadContext context) {
        // Only clientbound deliveries are acted on; if this payload arrives at the server it is
        // ignored.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> TransportClientCache.acceptMeta(data, editor));
        }
    }
}
