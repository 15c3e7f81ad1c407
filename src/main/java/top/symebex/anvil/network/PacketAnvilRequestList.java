/*
 * Lets an operator client ask for the full recipe list again. The payload has no fields, so
 * encoding writes nothing and decoding just builds a new instance. The handler runs on the main
 * thread, checks permission level 2, and calls the sync overload that also takes the sender.
 */
package top.symebex.anvil.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.anvil.AnvilRecipeRegistry;

/** 客户端 → 服务端：请求（重新）发送全量方案列表 */
public record PacketAnvilRequestList() implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    public static final Type<PacketAnvilRequestList> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_request_list"));

    /**
     * Nothing is written or read; the packet's arrival is the whole message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketAnvilRequestList> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new PacketAnvilRequestList()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketAnvilRequestList packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer sender && sender.hasPermissions(2)) {
                AnvilRecipeRegistry.syncToPlayers(sender.server, sender);
            } else {
                // Refusals are only logged at debug level; the client gets no reply.
                if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] RequestList拒绝: 无发送者或权限不足 player={}",
                        context.player() == null ? "?" : context.player().getGameProfile().getName());
            }
        });
    }
}
