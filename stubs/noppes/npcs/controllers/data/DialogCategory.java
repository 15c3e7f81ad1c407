// Stand-in for the NPC mod's DialogCategory: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class DialogCategory {
    public int id = -1;
    public String title = "";
    public HashMap<Integer, Dialog> dialogs = new HashMap<>();

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("Slot");
        title = compound.getString("Title");
        dialogs.clear();
        ListTag list = compound.getList("Dialogs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Dialog dialog = new Dialog(this);
            dialog.readNBT(registries, list.getCompound(i));
            dialogs.put(dialog.id, dialog);
        }
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Slot", id);
        compound.putString("Title", title);
        ListTag list = new ListTag();
        for (Dialog dialog : dialogs.values()) {
            list.add(dialog.save(registries, new CompoundTag()));
        }
        compound.put("Dialogs", list);
        return compound;
    }
}
