// Stand-in for the NPC mod's QuestInterface: only what this project uses.
package noppes.npcs.quests;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;

// The objective part of a quest; the player's progress lives in QuestData.extraData.
public abstract class QuestInterface {
    public int questId;

    public abstract void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound);

    public abstract void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound);

    public abstract boolean isCompleted(Player player);

    public abstract void handleComplete(Player player);

    public abstract IQuestObjective[] getObjectives(Player player);

    // The player's running data of this quest, or null when not active.
    protected QuestData activeData(Player player) {
        return PlayerData.get(player).questData.activeQuests.get(questId);
    }

    // An objective counting up to a fixed goal.
    protected static class CountObjective implements IQuestObjective {
        private final String text;
        private final int max;
        private int progress;

        protected CountObjective(String text, int progress, int max) {
            this.text = text;
            this.progress = progress;
            this.max = max;
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public void setProgress(int progress) {
            this.progress = Math.max(0, Math.min(max, progress));
        }

        @Override
        public int getMaxProgress() {
            return max;
        }

        @Override
        public boolean isCompleted() {
            return progress >= max;
        }

        @Override
        public String getText() {
            return getMCText().getString();
        }

        @Override
        public Component getMCText() {
            return Component.translatable(text).append(": " + progress + "/" + max);
        }
    }
}
