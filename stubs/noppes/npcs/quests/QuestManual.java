// Stand-in for the NPC mod's QuestManual: only what this project uses.
package noppes.npcs.quests;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.QuestData;

// Objectives counted up by scripts; progress is kept under "Manual" in the quest data.
public class QuestManual extends QuestInterface {
    public TreeMap<String, Integer> manuals = new TreeMap<>();

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        manuals = new TreeMap<>(QuestKill.readCounts(compound.getList("QuestManual", Tag.TAG_COMPOUND)));
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        compound.put("QuestManual", QuestKill.writeCounts(manuals));
    }

    @Override
    public boolean isCompleted(Player player) {
        QuestData data = activeData(player);
        return data != null && QuestKill.reached(manuals, done(data));
    }

    @Override
    public void handleComplete(Player player) {
    }

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        QuestData data = activeData(player);
        return QuestKill.objectives(manuals, data == null ? Map.of() : done(data));
    }

    private static Map<String, Integer> done(QuestData data) {
        return QuestKill.readCounts(data.extraData.getList("Manual", Tag.TAG_COMPOUND));
    }
}
