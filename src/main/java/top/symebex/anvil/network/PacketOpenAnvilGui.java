/*
 * Opens the anvil recipe editor menu for an operator. The handler runs on the main thread and
 * builds a ContainerAnvilRecipes with the requested selectedId. It then appends that id to the
 * menu-open data sent to the client. A negative id means no recipe is selected.
 */
package top.symebex.anvil.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.anvil.ContainerAnvilRecipes;

/**
 * 客户端 → 服务端：服务端打开铁砧编辑容器。
 * selectedId<0 表示未选择任何方案；
 * 其它值=选中某条Recipe方案。
 */
public record PacketOpenAnvilGui(int selectedId) implements CustomPacketPayload {

    public static final Type<PacketOpenAnvilGui> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_open"));

    /**
     * selectedId goes as a VarInt, so a negative value such as -1 takes five bytes but still
     * round-trips.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenAnvilGui> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.selectedId),
            buf -> new PacketOpenAnvilGui(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketOpenAnvilGui packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Senders without permission level 2 are ignored silently, with no debug log, unlike
            // the other editor packets.
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                // 编辑器只允许OP打开；selectedId 随开窗数据一并写给客户端
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new ContainerAnvilRecipes(id, inv, packet.selectedId),
                        Component.translatable("symebex.anvil.title")
                ), buf -> buf.writeVarInt(packet.selectedId));
            }
        });
    }
}
