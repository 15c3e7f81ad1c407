// Stand-in for the NPC mod's SPacketMenuGet: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketGuiData;

// Asks for one part of the edited NPC's data.
public class SPacketMenuGet extends PacketServerBasic {
    public static final Type<SPacketMenuGet> TYPE = Packets.type("menu_get");
    private final EnumMenuType type;

    public SPacketMenuGet(EnumMenuType type) {
        this.type = type;
    }

    @Override
    public Type<SPacketMenuGet> type() {
        return TYPE;
    }

    @Override
    public boolean requiresNpc() {
        return true;
    }

    @Override
    protected void handle() {
        CompoundTag compound = switch (type) {
            case DISPLAY -> npc.display.save(new CompoundTag());
            case STATS -> npc.stats.save(new CompoundTag());
            case INVENTORY -> npc.inventory.save(new CompoundTag());
            case AI -> npc.ais.save(new CompoundTag());
            case ADVANCED -> npc.advanced.save(new CompoundTag());
            case MODEL -> npc instanceof EntityCustomNpc custom ? custom.modelData.save() : new CompoundTag();
        };
        Packets.send(player, new PacketGuiData(compound));
    }
}
