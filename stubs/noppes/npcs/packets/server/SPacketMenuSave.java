// Stand-in for the NPC mod's SPacketMenuSave: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Stores one part of the edited NPC's data.
public class SPacketMenuSave extends PacketServerBasic {
    public static final Type<SPacketMenuSave> TYPE = Packets.type("menu_save");
    private EnumMenuType type;
    private CompoundTag data;

    public SPacketMenuSave(EnumMenuType type, CompoundTag data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public Type<SPacketMenuSave> type() {
        return TYPE;
    }

    @Override
    public boolean requiresNpc() {
        return true;
    }

    @Override
    protected void handle() {
        switch (type) {
            case DISPLAY -> npc.display.readToNBT(data);
            case STATS -> npc.stats.readToNBT(data);
            case INVENTORY -> npc.inventory.load(data);
            case AI -> npc.ais.readToNBT(data);
            case ADVANCED -> npc.advanced.readToNBT(data);
            case MODEL -> {
                if (npc instanceof EntityCustomNpc custom) {
                    custom.modelData.load(data);
                }
            }
        }
        npc.updateClient = true;
    }
}
