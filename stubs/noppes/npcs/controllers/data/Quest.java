// Stand-in for the NPC mod's Quest: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.quests.QuestDialog;
import noppes.npcs.quests.QuestInterface;
import noppes.npcs.quests.QuestItem;
import noppes.npcs.quests.QuestKill;
import noppes.npcs.quests.QuestLocation;
import noppes.npcs.quests.QuestManual;

public class Quest {
    public int id = -1;
    // 0 item, 1 dialog, 2 kill, 3 location, 4 area kill, 5 manual.
    public int type = 0;
    public EnumQuestRepeat repeat = EnumQuestRepeat.NONE;
    public String title = "default";
    public QuestCategory category;
    public String logText = "";
    public String completeText = "";
    public String completerNpc = "";
    public String command = "";
    public int nextQuestid = -1;
    public String nextQuestTitle = "";
    public int rewardExp = 0;
    public QuestInterface questInterface = new QuestItem();

    public Quest(QuestCategory category) {
        this.category = category;
    }

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("Id");
        readNBTPartial(registries, compound);
    }

    public void readNBTPartial(HolderLookup.Provider registries, CompoundTag compound) {
        setType(compound.getInt("Type"));
        title = compound.getString("Title");
        logText = compound.getString("Text");
        completeText = compound.getString("CompleteText");
        completerNpc = compound.getString("CompleterNpc");
        command = compound.getString("QuestCommand");
        nextQuestid = compound.contains("NextQuestId") ? compound.getInt("NextQuestId") : -1;
        nextQuestTitle = compound.getString("NextQuestTitle");
        rewardExp = compound.getInt("RewardExp");
        int repeatIndex = compound.getInt("RepeatType");
        EnumQuestRepeat[] repeats = EnumQuestRepeat.values();
        repeat = repeatIndex >= 0 && repeatIndex < repeats.length ? repeats[repeatIndex] : EnumQuestRepeat.NONE;
        if (questInterface != null) {
            questInterface.readAdditionalSaveData(registries, compound);
        }
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Id", id);
        return writeToNBTPartial(registries, compound);
    }

    public CompoundTag writeToNBTPartial(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Type", type);
        compound.putString("Title", title);
        compound.putString("Text", logText);
        compound.putString("CompleteText", completeText);
        compound.putString("CompleterNpc", completerNpc);
        compound.putString("QuestCommand", command);
        compound.putInt("NextQuestId", nextQuestid);
        compound.putString("NextQuestTitle", nextQuestTitle);
        compound.putInt("RewardExp", rewardExp);
        compound.putInt("RepeatType", repeat.ordinal());
        if (questInterface != null) {
            questInterface.addAdditionalSaveData(registries, compound);
        }
        return compound;
    }

    public void setType(int type) {
        this.type = type;
        questInterface = switch (type) {
            case 0 -> new QuestItem();
            case 1 -> new QuestDialog();
            case 2, 4 -> new QuestKill();
            case 3 -> new QuestLocation();
            default -> new QuestManual();
        };
        questInterface.questId = id;
    }

    public String getNpcName() {
        return completerNpc;
    }

    public boolean hasNewQuest() {
        return getNextQuest() != null;
    }

    public Quest getNextQuest() {
        return QuestController.instance == null ? null : QuestController.instance.quests.get(nextQuestid);
    }

    public boolean isRepeatable() {
        return repeat != EnumQuestRepeat.NONE;
    }
}
