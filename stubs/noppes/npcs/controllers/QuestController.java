// Stand-in for the NPC mod's QuestController: only what this project uses.
package noppes.npcs.controllers;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;

public class QuestController {
    public static QuestController instance = new QuestController();

    public HashMap<Integer, QuestCategory> categories = new HashMap<>();
    public HashMap<Integer, Quest> quests = new HashMap<>();
    private int lastUsedCatID = 0;
    private int lastUsedQuestID = 0;

    public QuestController() {
        instance = this;
    }

    public void load() {
        categories.clear();
        quests.clear();
        lastUsedCatID = 0;
        lastUsedQuestID = 0;
        CompoundTag compound = ControllerFiles.read("quests.dat");
        ListTag list = compound.getList("Categories", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            QuestCategory category = new QuestCategory();
            category.readNBT(ControllerFiles.registries(), list.getCompound(i));
            categories.put(category.id, category);
            lastUsedCatID = Math.max(lastUsedCatID, category.id);
            for (Quest quest : category.quests.values()) {
                quests.put(quest.id, quest);
                lastUsedQuestID = Math.max(lastUsedQuestID, quest.id);
            }
        }
    }

    /**
     * This keeps all categories and their quests in one gzip NBT file, quests.dat, where the mod
     * writes each quest as a JSON file in a folder per category.
     */
    public void save() {
        CompoundTag compound = new CompoundTag();
        ListTag list = new ListTag();
        for (QuestCategory category : categories.values()) {
            list.add(category.writeNBT(ControllerFiles.registries(), new CompoundTag()));
        }
        compound.put("Categories", list);
        ControllerFiles.write("quests.dat", compound);
    }

    public void saveCategory(QuestCategory category) {
        if (category.id < 0) {
            category.id = ++lastUsedCatID;
        }
        QuestCategory existing = categories.get(category.id);
        if (existing != null && existing != category) {
            category.quests = existing.quests;
            for (Quest quest : category.quests.values()) {
                quest.category = category;
            }
        }
        categories.put(category.id, category);
        save();
    }

    public void removeCategory(int id) {
        QuestCategory category = categories.remove(id);
        if (category != null) {
            for (int questId : category.quests.keySet()) {
                quests.remove(questId);
            }
            save();
        }
    }

    public void saveQuest(QuestCategory category, Quest quest) {
        if (category == null) {
            return;
        }
        if (quest.id < 0) {
            quest.id = ++lastUsedQuestID;
            quest.questInterface.questId = quest.id;
        }
        quest.category = category;
        quests.put(quest.id, quest);
        category.quests.put(quest.id, quest);
        save();
    }

    public void removeQuest(Quest quest) {
        quests.remove(quest.id);
        if (quest.category != null) {
            quest.category.quests.remove(quest.id);
        }
        save();
    }

    public Quest get(int id) {
        return quests.get(id);
    }
}
