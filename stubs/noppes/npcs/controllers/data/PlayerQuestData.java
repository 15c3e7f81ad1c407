// Stand-in for the NPC mod's PlayerQuestData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.QuestController;

public class PlayerQuestData {
    public HashMap<Integer, QuestData> activeQuests = new HashMap<>();
    // Quest id -> time it was finished.
    public HashMap<Integer, Long> finishedQuests = new HashMap<>();
    public int trackedQuestId = -1;

    public void loadNBTData(CompoundTag compound) {
        HashMap<Integer, QuestData> active = new HashMap<>();
        ListTag list = compound.getList("QuestData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int id = tag.getInt("Quest");
            Quest quest = QuestController.instance == null ? null : QuestController.instance.quests.get(id);
            if (quest == null) {
                continue;
            }
            QuestData data = new QuestData(quest);
            data.readEntityFromNBT(tag);
            active.put(id, data);
        }
        activeQuests = active;
        HashMap<Integer, Long> finished = new HashMap<>();
        ListTag finishedList = compound.getList("QuestFinished", Tag.TAG_COMPOUND);
        for (int i = 0; i < finishedList.size(); i++) {
            CompoundTag tag = finishedList.getCompound(i);
            finished.put(tag.getInt("Quest"), tag.getLong("Date"));
        }
        finishedQuests = finished;
        trackedQuestId = compound.contains("TrackedQuest") ? compound.getInt("TrackedQuest") : -1;
    }

    public void saveNBTData(CompoundTag compound) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, QuestData> entry : activeQuests.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Quest", entry.getKey());
            entry.getValue().writeEntityToNBT(tag);
            list.add(tag);
        }
        compound.put("QuestData", list);
        ListTag finishedList = new ListTag();
        for (Map.Entry<Integer, Long> entry : finishedQuests.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Quest", entry.getKey());
            tag.putLong("Date", entry.getValue());
            finishedList.add(tag);
        }
        compound.put("QuestFinished", finishedList);
        compound.putInt("TrackedQuest", trackedQuestId);
    }

    public QuestData getQuestCompletion(Player player, int questId) {
        QuestData data = activeQuests.get(questId);
        return data != null && data.quest.questInterface.isCompleted(player) ? data : null;
    }

    // Marks the active quests of the given type (-1 for all) whose objectives are now met.
    public boolean checkQuestCompletion(Player player, int type) {
        boolean changed = false;
        for (QuestData data : activeQuests.values()) {
            if (type >= 0 && data.quest.type != type) {
                continue;
            }
            boolean completed = data.quest.questInterface.isCompleted(player);
            if (completed != data.isCompleted) {
                data.isCompleted = completed;
                changed = true;
            }
        }
        return changed;
    }
}
