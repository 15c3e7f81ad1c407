/*
 * A payload that carries a boss event id, an RGB colour and a removal flag from the server to the
 * client. send skips any player whose connection lacks this payload's channel, so those clients
 * receive nothing. handle defers the update through the context's work queue before BossBarColors
 * stores or drops the colour.
 */
package top.symebex.bossbar;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import top.symebex.bossbar.client.BossBarColors;

/** Optionally carries a boss-bar state to clients which installed the matching channel. */
public record BossBarPacket(UUID id, int rgb, boolean removed) implements CustomPacketPayload {
    public static final Type<BossBarPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "bossbar"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BossBarPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
                // The write order here (UUID, int, boolean) must match the read order in the
                // decoder. The decoder masks the int to 24 bits, so any high bits that were sent
                // are dropped.
                buf.writeUUID(packet.id);
                buf.writeInt(packet.rgb);
                buf.writeBoolean(packet.removed);
            }, buf -> new BossBarPacket(buf.readUUID(), buf.readInt() & 0xFFFFFF, buf.readBoolean()));

    @Override public Type<BossBarPacket> type() { return TYPE; }

    public static void send(ServerPlayer player, UUID id, int rgb, boolean removed) {
        if (NetworkRegistry.hasChannel(player.connection, TYPE.id()))
            PacketDistributor.sendToPlayer(player, new BossBarPacket(id, rgb, removed));
    }

    public static void handle(BossBarPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> BossBarColors.receive(packet));
    }
}
