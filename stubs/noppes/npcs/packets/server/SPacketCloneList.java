// Stand-in for the NPC mod's SPacketCloneList: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketGuiData;

// Asks for the names of the clones saved in a tab.
public class SPacketCloneList extends PacketServerBasic {
    public static final Type<SPacketCloneList> TYPE = Packets.type("clone_list");
    private final int tab;

    public SPacketCloneList(int tab) {
        this.tab = tab;
    }

    @Override
    public Type<SPacketCloneList> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.cloner || item.getItem() == CustomItems.wand;
    }

    @Override
    protected void handle() {
        sendList(player, tab);
    }

    public static void sendList(ServerPlayer player, int tab) {
        ListTag list = new ListTag();
        for (String name : ServerCloneController.Instance.getClones(tab)) {
            list.add(StringTag.valueOf(name));
        }
        CompoundTag compound = new CompoundTag();
        compound.put("List", list);
        Packets.send(player, new PacketGuiData(compound));
    }
}
