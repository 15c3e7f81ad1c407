// Stand-in for the NPC mod's SPacketRemoteNpcsGet: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketGuiData;

// Asks for the NPCs around the player, for the remote list.
public class SPacketRemoteNpcsGet extends PacketServerBasic {
    public static final Type<SPacketRemoteNpcsGet> TYPE = Packets.type("remote_npcs_get");
    private static final double RANGE = 80;

    @Override
    public Type<SPacketRemoteNpcsGet> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        sendNearbyNpcs(player);
    }

    public static void sendNearbyNpcs(ServerPlayer player) {
        ListTag list = new ListTag();
        for (EntityNPCInterface npc : player.level().getEntitiesOfClass(EntityNPCInterface.class,
            player.getBoundingBox().inflate(RANGE))) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Id", npc.getId());
            tag.putString("Name", npc.getName().getString());
            tag.putDouble("Distance", npc.distanceTo(player));
            list.add(tag);
        }
        CompoundTag compound = new CompoundTag();
        compound.put("Npcs", list);
        Packets.send(player, new PacketGuiData(compound));
    }
}
