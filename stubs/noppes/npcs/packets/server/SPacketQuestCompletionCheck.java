// Stand-in for the NPC mod's SPacketQuestCompletionCheck: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.item.ItemStack;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Finishes an active quest whose objectives are met and hands out its reward.
public class SPacketQuestCompletionCheck extends PacketServerBasic {
    public static final Type<SPacketQuestCompletionCheck> TYPE = Packets.type("quest_completion_check");
    private final int questId;

    public SPacketQuestCompletionCheck(int questId) {
        this.questId = questId;
    }

    @Override
    public Type<SPacketQuestCompletionCheck> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return true;
    }

    @Override
    protected void handle() {
        QuestData data = PlayerData.get(player).questData.getQuestCompletion(player, questId);
        if (data == null) {
            return;
        }
        Quest quest = data.quest;
        quest.questInterface.handleComplete(player);
        // Only the experience reward is given in this stub, while the mod's own quest completion
        // also hands out the quest's reward items.
        if (quest.rewardExp > 0) {
            player.giveExperiencePoints(quest.rewardExp);
        }
        PlayerQuestController.setQuestFinished(quest, player);
        if (quest.hasNewQuest()) {
            PlayerQuestController.addActiveQuest(quest.getNextQuest(), player);
        }
    }
}
