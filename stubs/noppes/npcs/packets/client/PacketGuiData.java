// Stand-in for the NPC mod's PacketGuiData: only what this project uses.
package noppes.npcs.packets.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import noppes.npcs.packets.PacketBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// Hands a compound to the open screen.
public class PacketGuiData extends PacketBasic {
    public static final Type<PacketGuiData> TYPE = Packets.type("gui_data");
    private final CompoundTag data;

    public PacketGuiData(CompoundTag data) {
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    @Override
    public Type<PacketGuiData> type() {
        return TYPE;
    }

    @Override
    public void handle() {
        if (Minecraft.getInstance().screen instanceof IGuiData gui) {
            gui.setGuiData(data);
        }
    }
}
