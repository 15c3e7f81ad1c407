/*
 * Lets a client ask the server for the current smithing recipe list. The payload carries no
 * fields, so its codec is a unit codec that writes nothing and always yields the one shared
 * instance. On the main thread, a sender with permission level 2 gets the list sent through
 * SmithingRecipeManager.
 */
package top.symebex.smithing.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.smithing.SmithingRecipeManager;

/** 客户端 → 服务端:请求同步配方列表 */
public record PacketSmithingRequestList() implements CustomPacketPayload {
    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    public static final CustomPacketPayload.Type<PacketSmithingRequestList> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smithing_request_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmithingRequestList> STREAM_CODEC =
            StreamCodec.unit(new PacketSmithingRequestList());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketSmithingRequestList packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sender)) return;
            // Requests from players below permission level 2 are logged at debug level and
            // dropped.
            if (sender == null || !sender.hasPermissions(2)) {
                LOGGER.debug("[smithing] RequestList拒绝: 无发送者或权限不足 player={}",
                        sender == null ? "?" : sender.getGameProfile().getName());
                return;
            }
            // The sender is passed to syncToPlayers here, whereas save and remove call it with the
            // server alone after changing the registry.
            SmithingRecipeManager.syncToPlayers(sender.server, sender);
        });
    }
}
