/*
 * Handles a client request to delete one anvil recipe by id. The id travels as a VarInt. The
 * handler queues its work onto the main thread and checks that the sender is a ServerPlayer with
 * permission level 2. It then asks AnvilRecipeRegistry to remove the entry, and only when that
 * removal succeeds does it resend the recipe list to players.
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

/** 客户端 → 服务端：删除配方。服务端权限校验后从Registry删除，再广播同步。 */
public record PacketAnvilRemove(int id) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");


    public static final Type<PacketAnvilRemove> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_remove"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketAnvilRemove> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.id),
            buf -> new PacketAnvilRemove(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketAnvilRemove packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer sender && sender.hasPermissions(2)) {
                // A false result ends the handler before any sync, so an unknown id sends nothing
                // to any client.
                if (!AnvilRecipeRegistry.remove(sender.server.registryAccess(), packet.id)) {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Remove终止: Registry无此id={}", packet.id);
                    return;
                }
                AnvilRecipeRegistry.syncToPlayers(sender.server);
            } else {
                // context.player() may be null on this branch, so the logged name falls back to
                // "?" instead of dereferencing it.
                if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Remove拒绝: 无发送者或权限不足 player={}",
                        context.player() == null ? "?" : context.player().getGameProfile().getName());
            }
        });
    }
}
