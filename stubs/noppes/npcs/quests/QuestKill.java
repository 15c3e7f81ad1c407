// Stand-in for the NPC mod's QuestKill: only what this project uses.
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
import noppes.npcs.controllers.data.QuestData;

// Kill counts by entity name; progress is kept under "Killed" in the quest data.
public class QuestKill extends QuestInterface {
    public TreeMap<String, Integer> targets = new TreeMap<>();

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        targets = new TreeMap<>(readCounts(compound.getList("QuestDialogs", Tag.TAG_COMPOUND)));
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        compound.put("QuestDialogs", writeCounts(targets));
    }

    @Override
    public boolean isCompleted(Player player) {
        QuestData data = activeData(player);
        return data != null && reached(targets, getKilled(data));
    }

    @Override
    public void handleComplete(Player player) {
    }

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        QuestData data = activeData(player);
        return objectives(targets, data == null ? Map.of() : getKilled(data));
    }

    public Map<String, Integer> getKilled(QuestData data) {
        return readCounts(data.extraData.getList("Killed", Tag.TAG_COMPOUND));
    }

    public void setKilled(QuestData data, Map<String, Integer> killed) {
        data.extraData.put("Killed", writeCounts(killed));
    }

    // Whether every count has reached its goal.
    static boolean reached(Map<String, Integer> goals, Map<String, Integer> counts) {
        for (Map.Entry<String, Integer> entry : goals.entrySet()) {
            if (counts.getOrDefault(entry.getKey(), 0) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    static IQuestObjective[] objectives(Map<String, Integer> goals, Map<String, Integer> counts) {
        List<IQuestObjective> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : goals.entrySet()) {
            list.add(new CountObjective(entry.getKey(), counts.getOrDefault(entry.getKey(), 0), entry.getValue()));
        }
        return list.toArray(new IQuestObjective[0]);
    }

    static Map<String, Integer> readCounts(ListTag list) {
        Map<String, Integer> map = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            map.put(entry.getString("Slot"), entry.getInt("Amount"));
        }
        return map;
    }

    static ListTag writeCounts(Map<String, Integer> map) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            CompoundTag compound = new CompoundTag();
            compound.putString("Slot", entry.getKey());
            compound.putInt("Amount", entry.getValue());
            list.add(compound);
        }
        return list;
    }
}
