// Stand-in for the NPC mod's SPacketNpcJobSave: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Stores the job data of the edited NPC.
public class SPacketNpcJobSave extends PacketServerBasic {
    public static final Type<SPacketNpcJobSave> TYPE = Packets.type("npc_job_save");
    private final CompoundTag data;

    public SPacketNpcJobSave(CompoundTag data) {
        this.data = data;
    }

    @Override
    public Type<SPacketNpcJobSave> type() {
        return TYPE;
    }

    @Override
    public boolean requiresNpc() {
        return true;
    }

    @Override
    protected void handle() {
        if (npc.job != null) {
            npc.job.load(data);
            npc.updateClient = true;
        }
    }
}
