// Stand-in for the NPC mod's SPacketRemoteNpcReset: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Resets an NPC picked from the remote list.
public class SPacketRemoteNpcReset extends PacketServerBasic {
    public static final Type<SPacketRemoteNpcReset> TYPE = Packets.type("remote_npc_reset");
    private final int entityId;

    public SPacketRemoteNpcReset(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Type<SPacketRemoteNpcReset> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof EntityNPCInterface target)) {
            return;
        }
        target.reset();
    }
}
