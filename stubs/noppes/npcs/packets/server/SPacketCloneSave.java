// Stand-in for the NPC mod's SPacketCloneSave: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Saves the entity the player last cloned under a name and tab.
public class SPacketCloneSave extends PacketServerBasic {
    public static final Type<SPacketCloneSave> TYPE = Packets.type("clone_save");
    private final String name;
    private final int tab;

    public SPacketCloneSave(String name, int tab) {
        this.name = name;
        this.tab = tab;
    }

    @Override
    public Type<SPacketCloneSave> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.cloner;
    }

    @Override
    protected void handle() {
        CompoundTag compound = PlayerData.get(player).cloned;
        if (compound == null) {
            return;
        }
        ServerCloneController.Instance.addClone(compound.copy(), name, tab);
        SPacketCloneList.sendList(player, tab);
    }
}
