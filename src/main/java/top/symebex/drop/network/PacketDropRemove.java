/*
 * Client-to-server request to delete one recipe by id, sent as a single varint. On the main
 * thread, the handler requires permission level 2 and an open ContainerDropRecipes menu. It then
 * asks DropRecipeRegistry to remove the id, and on success sends the full list to players so that
 * their clients drop the deleted entry.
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

import top.symebex.drop.ContainerDropRecipes;
import top.symebex.drop.DropRecipeRegistry;

/**
 * C2S：删除一条招式。载荷 = {@code varInt id}。
 *
 * <p>校验：发送者须 {@code hasPermissions(2)}；id 越界/不存在返回 false，
 * 静默忽略（仅打日志）。成功后立即广播最新 sync，避免客户端列表残留死 id。</p>
 */
public record PacketDropRemove(int id) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    public static final Type<PacketDropRemove> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "drop_remove"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDropRemove> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeVarInt(pkt.id),
                    buf -> new PacketDropRemove(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketDropRemove pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // A missing player also fails here, since null does not match instanceof; the log then
            // shows "?" for the name.
            if (!(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) {
                LOGGER.debug("[drop] Remove拒绝: 无发送者或权限不足 player={}",
                        ctx.player() == null ? "?" : ctx.player().getGameProfile().getName());
                return;
            }
            // 要求发送者当前正打开招式编辑容器，防止未打开 GUI 时伪造包删除招式
            if (!(sp.containerMenu instanceof ContainerDropRecipes)) {
                // Unlike the other rejections, this one returns without logging.
                return;
            }
            if (!DropRecipeRegistry.remove(sp.server.registryAccess(), pkt.id)) {
                LOGGER.debug("[drop] Remove拒绝: Registry删除失败 id={} player={}",
                        pkt.id, sp.getGameProfile().getName());
                return;
            }
            // The list is sent only after a successful removal; when remove returns false, the
            // clients' lists are left as they were.
            DropRecipeRegistry.syncToPlayers(sp.server);
        });
    }
}
