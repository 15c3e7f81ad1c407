// Stand-in for the NPC mod's SPacketNpcRoleSave: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Stores the role data of the edited NPC.
public class SPacketNpcRoleSave extends PacketServerBasic {
    public static final Type<SPacketNpcRoleSave> TYPE = Packets.type("npc_role_save");
    private final CompoundTag data;

    public SPacketNpcRoleSave(CompoundTag data) {
        this.data = data;
    }

    @Override
    public Type<SPacketNpcRoleSave> type() {
        return TYPE;
    }

    @Override
    public boolean requiresNpc() {
        return true;
    }

    @Override
    protected void handle() {
        if (npc.role != null) {
            npc.role.load(data);
            npc.updateClient = true;
        }
    }
}
