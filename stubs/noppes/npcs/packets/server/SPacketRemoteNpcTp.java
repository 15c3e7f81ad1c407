// Stand-in for the NPC mod's SPacketRemoteNpcTp: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Takes the player to an NPC picked from the remote list.
public class SPacketRemoteNpcTp extends PacketServerBasic {
    public static final Type<SPacketRemoteNpcTp> TYPE = Packets.type("remote_npc_tp");
    private final int entityId;

    public SPacketRemoteNpcTp(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Type<SPacketRemoteNpcTp> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof EntityNPCInterface target)) {
            return;
        }
        SPacketDimensionTeleport.teleportPlayer(player, target.getX(), target.getY(), target.getZ(), target.level().dimension());
    }
}
