/*
 * Server-to-client message carrying a trader role's whole NBT for one container id. send builds it
 * from the menu's role. The client handler passes it to TraderPageSyncClient.apply on the client
 * thread, which reloads the role and rebuilds the slots.
 */
package bin.cnpcplus.trader.network;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.client.TraderPageSyncClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.roles.RoleTrader;

public record PacketTraderPageSync(int containerId, CompoundTag data) implements CustomPacketPayload {
    public static final Type<PacketTraderPageSync> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "trader_page_sync_v2"));
    /**
     * containerId lets the client discard data meant for a menu it no longer has open.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTraderPageSync> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PacketTraderPageSync::containerId,
            ByteBufCodecs.COMPOUND_TAG, PacketTraderPageSync::data,
            PacketTraderPageSync::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketTraderPageSync msg, IPayloadContext ctx) {
        // apply returns early when the player is null or its open menu has another id.
        ctx.enqueueWork(() -> TraderPageSyncClient.apply(ctx.player(), msg));
    }

    /** Sends the trader state of the menu to one player. */
    public static void send(ServerPlayer player, AbstractContainerMenu menu) {
        RoleTrader role = TraderGrid.role(menu);
        // Non-trader menus get nothing, since TraderGrid.role returns null for them.
        if (role != null) PacketDistributor.sendToPlayer(player,
                new PacketTraderPageSync(menu.containerId, role.writeNBT(new CompoundTag())));
    }
}
