// Stand-in for the NPC mod's Packets: only what this project uses.
package noppes.npcs.packets;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.PacketFlow;
import net.neoforged.neoforge.network.PacketDistributor;

// The NPC mod registers its packets on a channel of its own; here they are only recorded as sent.
public class Packets {
    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("customnpcs", name));
    }

    public static void send(ServerPlayer player, CustomPacketPayload packet) {
        PacketDistributor.SENT.add(new PacketDistributor.Sent(PacketFlow.CLIENTBOUND, player, packet));
    }

    public static void sendServer(CustomPacketPayload packet) {
        PacketDistributor.SENT.add(new PacketDistributor.Sent(PacketFlow.SERVERBOUND, null, packet));
    }

    public static void sendAll(CustomPacketPayload packet) {
        PacketDistributor.SENT.add(new PacketDistributor.Sent(PacketFlow.CLIENTBOUND, null, packet));
    }

    public static void sendNearby(Entity entity, CustomPacketPayload packet) {
        PacketDistributor.SENT.add(new PacketDistributor.Sent(PacketFlow.CLIENTBOUND, null, packet));
    }
}
