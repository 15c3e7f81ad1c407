/*
 * Client-to-server request to open the recipe editor with an initial recipe id. For a sender with
 * permission level 2, it opens a ContainerDropRecipes menu built with that id under a translated
 * title. It also writes the same id into the menu's extra open data. Senders without permission
 * get nothing back and no log.
 */
package top.symebex.drop.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.drop.ContainerDropRecipes;

/**
 * C2S：请求服务端打开招式编辑容器。
 *
 * <p>payload: {@code varInt selectedId}（初始选中的招式 id）。
 * 服务端校验权限后 openMenu，并把 selectedId 写入菜单附加数据发给客户端。</p>
 */
public record PacketOpenDropGui(int selectedId) implements CustomPacketPayload {

    public static final Type<PacketOpenDropGui> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "open_drop_gui"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenDropGui> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeVarInt(pkt.selectedId),
                    buf -> new PacketOpenDropGui(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketOpenDropGui pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) return;
            // The id is captured in a local so that the menu factory and the extra-data writer
            // both use the same value.
            int initialId = pkt.selectedId;
            sp.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inv, p) -> new ContainerDropRecipes(containerId, inv, initialId),
                            Component.translatable("symebex.drop.title")
                    ),
                    buf -> buf.writeInt(initialId)
            );
        });
    }
}
