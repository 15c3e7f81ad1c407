/*
 * Defines the client-to-server request that opens the smithing recipe editor with a recipe id
 * preselected. The id travels as a VarInt. On the main thread the handler checks that the sender
 * is a server player with permission level 2. It then opens ContainerSmithingRecipes through a
 * menu provider built around that id.
 */
package top.symebex.smithing.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.smithing.ContainerSmithingRecipes;

/** 客户端 → 服务端:打开锻造编辑器(OP2) */
public record PacketOpenSmithingGui(int selectedId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketOpenSmithingGui> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "open_smithing_gui"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenSmithingGui> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.selectedId),
                    buf -> new PacketOpenSmithingGui(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketOpenSmithingGui packet, IPayloadContext ctx) {
        // The work is queued onto the main thread because opening a menu touches player state.
        ctx.enqueueWork(() -> {
            // Senders that are not players or are below permission level 2 are ignored silently:
            // no menu opens and nothing is logged.
            if (!(ctx.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) return;
            int id = packet.selectedId;
            // The extra-data writer appends the same id as a fixed four-byte int, separate from
            // the VarInt used in the packet itself, for the client's copy of the menu.
            player.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inv, p) -> new ContainerSmithingRecipes(containerId, inv, id),
                            Component.translatable("symebex.smithing.title")
                    ),
                    buf -> buf.writeInt(id)
            );
        });
    }
}
