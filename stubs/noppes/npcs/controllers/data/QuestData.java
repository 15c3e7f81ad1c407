// Stand-in for the NPC mod's QuestData: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

public class QuestData {
    public Quest quest;
    public boolean isCompleted = false;
    public long time = 0;
    // Per-player progress of the quest's objectives.
    public CompoundTag extraData = new CompoundTag();

    public QuestData(Quest quest) {
        this.quest = quest;
    }

    public void readEntityFromNBT(CompoundTag compound) {
        isCompleted = compound.getBoolean("QuestCompleted");
        time = compound.getLong("QuestTime");
        extraData = compound.getCompound("ExtraData");
    }

    public void writeEntityToNBT(CompoundTag compound) {
        compound.putBoolean("QuestCompleted", isCompleted);
        compound.putLong("QuestTime", time);
        compound.put("ExtraData", extraData);
    }
}
