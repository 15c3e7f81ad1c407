/*
 * Carries a named image's bytes from client to server and stores them there. The codec writes the
 * key as a length-capped UTF string, then a VarInt byte count, then the raw bytes. On the server
 * the handler checks the sender's advanced NPC permission, sanitizes the key and writes the bytes
 * through TransportImageIO. It then answers with an editor-flagged PacketTransportMetaResponse
 * holding the write result and the stored key.
 */
package top.symebex.transport.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;

import top.symebex.transport.TransportImageIO;
import top.symebex.transport.TransportKeys;

public class PacketTransportImageUpload implements CustomPacketPayload {
    public static final Type<PacketTransportImageUpload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_image_upload"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportImageUpload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    buf -> decode(buf)
            );

    private final String key;
    private final byte[] data;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PacketTransportImageUpload(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(key, TransportKeys.MAX_LENGTH);
        // The count prefix is the only framing, since the bytes after it are written raw; decode
        // needs it to know where the image ends.
        buf.writeVarInt(data.length);
        buf.writeBytes(data);
    }

    public static PacketTransportImageUpload decode(FriendlyByteBuf buf) {
        final String key = buf.readUtf(TransportKeys.MAX_LENGTH);
        final int len = buf.readVarInt();
        // The length is checked before allocating: it must not be negative, must be at most
        // 4194304 bytes, and must not exceed what is left in the buffer. A claimed length of
        // 5000000 therefore throws instead of allocating an array or reading short.
        if (len < 0 || len > 4194304 || len > buf.readableBytes()) throw new IllegalArgumentException("Invalid transport image length: " + len);
        final byte[] data = new byte[len];
        buf.readBytes(data);
        return new PacketTransportImageUpload(key, data);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a server-side player is handled; any other context is ignored without a reply.
            if (contextPlayer instanceof ServerPlayer) {
                ServerPlayer sender = (ServerPlayer) contextPlayer;
                if (!CustomNpcsPermissions.hasPermission(sender, CustomNpcsPermissions.NPC_ADVANCED)) return;
                String safe = TransportKeys.sanitize(key);
                // The key is sanitized before this check, so a key that sanitizes to nothing or an
                // empty image is dropped with no reply.
                if (safe.isEmpty() || data.length == 0) return;
                boolean ok = TransportImageIO.write(safe, data);
                try {
                    CompoundTag out = new CompoundTag();
                    out.putBoolean("ImageSaved", ok);
                    // The reply echoes the sanitized key, which can differ from the one sent, so
                    // the client learns the name that was actually stored.
                    out.putString("ImageKey", safe);
                    // Failures while building or sending the reply are swallowed; the image has
                    // already been written by this point.
                    PacketDistributor.sendToPlayer(sender, new PacketTransportMetaResponse(out, true), new CustomPacketPayload[0]);
                } catch (Throwable ignored) {}
            }
        });
    }
}
