// Stand-in for the NPC mod's QuestDialog: only what this project uses.
package noppes.npcs.quests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.PlayerData;

// Dialogs the player must have read: slot -> dialog id.
public class QuestDialog extends QuestInterface {
    public TreeMap<Integer, Integer> dialogs = new TreeMap<>();

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        dialogs = new TreeMap<>();
        ListTag list = compound.getList("QuestDialogs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            dialogs.put(entry.getInt("DialogQuestSlot"), entry.getInt("Dialog"));
        }
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, Integer> entry : dialogs.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("DialogQuestSlot", entry.getKey());
            tag.putInt("Dialog", entry.getValue());
            list.add(tag);
        }
        compound.put("QuestDialogs", list);
    }

    @Override
    public boolean isCompleted(Player player) {
        for (int dialog : dialogs.values()) {
            if (!PlayerData.get(player).dialogData.dialogsRead.contains(dialog)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleComplete(Player player) {
    }

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        List<IQuestObjective> list = new ArrayList<>();
        for (int dialog : dialogs.values()) {
            boolean read = PlayerData.get(player).dialogData.dialogsRead.contains(dialog);
            list.add(new CountObjective("dialog." + dialog, read ? 1 : 0, 1));
        }
        return list.toArray(new IQuestObjective[0]);
    }
}
