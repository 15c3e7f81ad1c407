// Stand-in for the NPC mod's PacketNpcUpdate: only what this project uses.
package noppes.npcs.packets.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketBasic;
import noppes.npcs.packets.Packets;

// The spawn data of one NPC, for the clients that see it.
public class PacketNpcUpdate extends PacketBasic {
    public static final Type<PacketNpcUpdate> TYPE = Packets.type("npc_update");
    private int id;
    private CompoundTag data;

    public PacketNpcUpdate(int id, CompoundTag data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public Type<PacketNpcUpdate> type() {
        return TYPE;
    }

    @Override
    public void handle() {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        Entity entity = Minecraft.getInstance().level.getEntity(id);
        if (entity instanceof EntityNPCInterface npc) {
            npc.readSpawnData(data);
        }
    }
}
