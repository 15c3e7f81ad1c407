package bin.cnpcplus.follower.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

import top.symebex.follower.FollowerMessages;

/**
 * Sent by a follower's owner to dismiss the follower with the given entity id.
 */
public record PacketFollowerDismiss(int entityId) implements CustomPacketPayload {
    public static final Type<PacketFollowerDismiss> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "follower_dismiss"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketFollowerDismiss> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeVarInt(msg.entityId), buf -> new PacketFollowerDismiss(buf.readVarInt()));

    @Override
    public Type<PacketFollowerDismiss> type() {
        return TYPE;
    }

    public static void handle(PacketFollowerDismiss msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.level().getEntity(msg.entityId) instanceof EntityNPCInterface npc)
                    || !(npc.role instanceof RoleFollower role)) return;
            // Only the current owner may dismiss; anyone else's request is dropped.
            if (!role.hasOwner() || role.getOwner() != player) return;
            // Like the farewell when a contract runs out: the line first, then the contract ends.
            FollowerMessages.say(role, player, FollowerMessages.get(role).dismiss());
            role.killed();
        });
    }
}
