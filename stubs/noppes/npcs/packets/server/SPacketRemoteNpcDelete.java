// Stand-in for the NPC mod's SPacketRemoteNpcDelete: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Deletes an NPC picked from the remote list.
public class SPacketRemoteNpcDelete extends PacketServerBasic {
    public static final Type<SPacketRemoteNpcDelete> TYPE = Packets.type("remote_npc_delete");
    private final int entityId;

    public SPacketRemoteNpcDelete(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Type<SPacketRemoteNpcDelete> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof EntityNPCInterface target)) {
            return;
        }
        target.delete();
        SPacketRemoteNpcsGet.sendNearbyNpcs(player);
    }
}
