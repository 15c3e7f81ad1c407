// Stand-in for the NPC mod's SPacketRemoteMenuOpen: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.entity.Entity;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Opens the main menu of an NPC picked from the remote list.
public class SPacketRemoteMenuOpen extends PacketServerBasic {
    public static final Type<SPacketRemoteMenuOpen> TYPE = Packets.type("remote_menu_open");
    private final int entityId;

    public SPacketRemoteMenuOpen(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Type<SPacketRemoteMenuOpen> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof EntityNPCInterface target)) {
            return;
        }
        SPacketGuiOpen.sendOpenGui(player, EnumGuiType.MainMenuDisplay, target, target.blockPosition());
    }
}
