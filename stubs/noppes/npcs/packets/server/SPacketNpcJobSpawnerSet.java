// Stand-in for the NPC mod's SPacketNpcJobSpawnerSet: only what this project uses.
package noppes.npcs.packets.server;

import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.roles.JobSpawner;

// Puts a saved clone into a slot of the edited spawner NPC.
public class SPacketNpcJobSpawnerSet extends PacketServerBasic {
    public static final Type<SPacketNpcJobSpawnerSet> TYPE = Packets.type("npc_job_spawner_set");
    private final int tab;
    private final String name;
    private final int slot;

    public SPacketNpcJobSpawnerSet(int tab, String name, int slot) {
        this.tab = tab;
        this.name = name;
        this.slot = slot;
    }

    @Override
    public Type<SPacketNpcJobSpawnerSet> type() {
        return TYPE;
    }

    @Override
    public boolean requiresNpc() {
        return true;
    }

    @Override
    protected void handle() {
        if (npc.job instanceof JobSpawner spawner) {
            spawner.setJobCompound(slot, tab, name);
        }
    }
}
