// Stand-in for the NPC mod's PacketGuiOpen: only what this project uses.
package noppes.npcs.packets.client;

import net.minecraft.core.BlockPos;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.packets.PacketBasic;
import noppes.npcs.packets.Packets;

// Tells the client which screen to open; the client side of the gui code acts on lastOpened.
public class PacketGuiOpen extends PacketBasic {
    public static final Type<PacketGuiOpen> TYPE = Packets.type("gui_open");
    public static PacketGuiOpen lastOpened;
    public final EnumGuiType gui;
    public final BlockPos pos;

    public PacketGuiOpen(EnumGuiType gui, BlockPos pos) {
        this.gui = gui;
        this.pos = pos;
    }

    @Override
    public Type<PacketGuiOpen> type() {
        return TYPE;
    }

    @Override
    public void handle() {
        lastOpened = this;
    }
}
