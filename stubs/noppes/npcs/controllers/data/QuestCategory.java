// Stand-in for the NPC mod's QuestCategory: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class QuestCategory {
    public int id = -1;
    public String title = "";
    public HashMap<Integer, Quest> quests = new HashMap<>();

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("Slot");
        title = compound.getString("Title");
        quests.clear();
        ListTag list = compound.getList("Quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Quest quest = new Quest(this);
            quest.readNBT(registries, list.getCompound(i));
            quests.put(quest.id, quest);
        }
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Slot", id);
        compound.putString("Title", title);
        ListTag list = new ListTag();
        for (Quest quest : quests.values()) {
            list.add(quest.save(registries, new CompoundTag()));
        }
        compound.put("Quests", list);
        return compound;
    }
}
