/*
 * Empty client-to-server request for the recipe list; the unit codec writes no bytes and always
 * decodes to the same instance. On the main thread, a sender with permission level 2 gets a sync
 * sent only to them, and other ServerPlayers get a debug log. A context player that is not a
 * ServerPlayer is ignored without any log.
 */
package top.symebex.drop.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.DropRecipeRegistry;

/**
 * C2S：主动请求全表广播。
 *
 * <p>服务端处理后走 {@link DropRecipeRegistry#syncToPlayers(net.minecraft.server.MinecraftServer, ServerPlayer)}
 * 单播给请求者。</p>
 */
public record PacketDropRequestList() implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    public static final Type<PacketDropRequestList> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "drop_request_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDropRequestList> STREAM_CODEC =
            StreamCodec.unit(new PacketDropRequestList());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketDropRequestList pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player instanceof ServerPlayer sp) {
                if (sp != null && sp.hasPermissions(2)) {
                    // 单播回请求者
                    DropRecipeRegistry.syncToPlayers(sp.server, sp);
                } else {
                    // The rejection is only logged, and no reply is sent, so the client keeps
                    // whatever list it already had.
                    LOGGER.debug("[drop] RequestList拒绝: 无发送者或权限不足 player={}",
                            sp == null ? "?" : sp.getGameProfile().getName());
                }
            }
        });
    }
}
