package bin.cnpcplus.invpage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketGuiOpen;

/**
 * Client to server: switches the sender to the inventory page of the NPC with this entity id.
 * The page is a container, so the server opens it.
 */
public record PacketNpcInvPage(int entityId) implements CustomPacketPayload {
    public static final Type<PacketNpcInvPage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "npc_inv_page"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketNpcInvPage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeVarInt(msg.entityId), buf -> new PacketNpcInvPage(buf.readVarInt()));

    @Override
    public Type<PacketNpcInvPage> type() {
        return TYPE;
    }

    public static void handle(PacketNpcInvPage msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only players allowed to edit NPCs, and only an NPC loaded in their own level.
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                    || !(player.level().getEntity(msg.entityId) instanceof EntityNPCInterface npc)) return;
            SPacketGuiOpen.sendOpenGui(player, EnumGuiType.MainMenuInv, npc, npc.blockPosition());
        });
    }
}
