/*
 * Handles the client's request to delete a smithing recipe by id. On the main thread the request
 * must pass three gates in order. The sender must be a server player with permission level 2, the
 * sender's open menu must be the recipe editor, and the registry must report that it removed the
 * id. Only after all three does the handler refresh that recipe in SmithingRecipeManager and push
 * the recipe list out.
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

import top.symebex.smithing.ContainerSmithingRecipes;
import top.symebex.smithing.SmithingRecipeManager;
import top.symebex.smithing.SmithingRecipeRegistry;

/** 客户端 → 服务端:删除合成表(OP2) */
public record PacketSmithingRemove(int id) implements CustomPacketPayload {
    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    public static final CustomPacketPayload.Type<PacketSmithingRemove> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smithing_remove"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmithingRemove> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.id),
                    buf -> new PacketSmithingRemove(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketSmithingRemove packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sender) || !sender.hasPermissions(2)) {
                LOGGER.debug("[smithing] Remove拒绝: 无发送者或权限不足 player={}", ctx.player() == null ? "?" : ctx.player().getGameProfile().getName());
                return;
            }
            // 服务端闸门:仅当前开着编辑器才允许删除
            if (!(sender.containerMenu instanceof ContainerSmithingRecipes)) return;
            // A false return, for example for an id that was never registered, stops here, so no
            // refresh or sync is sent.
            if (!SmithingRecipeRegistry.remove(sender.server.registryAccess(), packet.id)) {
                LOGGER.debug("[smithing] Remove终止: Registry无此id={}", packet.id);
                return;
            }
            // 更新该配方并同步给玩家
            SmithingRecipeManager.updateRecipe(sender.server, packet.id);
            // This is called with the server alone, unlike the two-argument form that
            // PacketSmithingRequestList uses with the requesting sender.
            SmithingRecipeManager.syncToPlayers(sender.server);
        });
    }
}
