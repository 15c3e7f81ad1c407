// Stand-in for the NPC mod's PlayerQuestController: only what this project uses.
package noppes.npcs.controllers;

import java.util.Vector;

import net.minecraft.world.entity.player.Player;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerQuestData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;

public class PlayerQuestController {
    public static boolean hasActiveQuests(Player player) {
        return !PlayerData.get(player).questData.activeQuests.isEmpty();
    }

    public static boolean isQuestActive(Player player, int quest) {
        return PlayerData.get(player).questData.activeQuests.containsKey(quest);
    }

    public static boolean isQuestFinished(Player player, int questid) {
        return PlayerData.get(player).questData.finishedQuests.containsKey(questid);
    }

    public static void addActiveQuest(Quest quest, Player player) {
        PlayerQuestData data = PlayerData.get(player).questData;
        if (!canQuestBeAccepted(quest, player)) {
            return;
        }
        QuestData questData = new QuestData(quest);
        questData.time = System.currentTimeMillis();
        data.activeQuests.put(quest.id, questData);
        data.checkQuestCompletion(player, quest.type);
        PlayerData.get(player).updateClient = true;
    }

    public static void setQuestFinished(Quest quest, Player player) {
        PlayerQuestData data = PlayerData.get(player).questData;
        data.activeQuests.remove(quest.id);
        long time = quest.repeat == EnumQuestRepeat.MCDAILY || quest.repeat == EnumQuestRepeat.MCWEEKLY
            ? player.level().getGameTime() : System.currentTimeMillis();
        data.finishedQuests.put(quest.id, time);
        // This clears every dialog the player has read, where the mod's PlayerQuestController
        // removes from the read list only the dialogs of this dialog quest.
        if (quest.repeat != EnumQuestRepeat.NONE && quest.type == 1) {
            // A repeatable dialog quest is read again when it is started again.
            PlayerData.get(player).dialogData.dialogsRead.clear();
        }
        PlayerData.get(player).updateClient = true;
    }

    public static boolean canQuestBeAccepted(Quest quest, Player player) {
        if (quest == null) {
            return false;
        }
        PlayerQuestData data = PlayerData.get(player).questData;
        if (data.activeQuests.containsKey(quest.id)) {
            return false;
        }
        Long finished = data.finishedQuests.get(quest.id);
        if (finished == null || quest.repeat == EnumQuestRepeat.REPEATABLE) {
            return true;
        }
        return switch (quest.repeat) {
            case MCDAILY -> player.level().getGameTime() - finished >= 24000;
            case MCWEEKLY -> player.level().getGameTime() - finished >= 168000;
            case RLDAILY -> System.currentTimeMillis() - finished >= 86400000L;
            case RLWEEKLY -> System.currentTimeMillis() - finished >= 604800000L;
            default -> false;
        };
    }

    public static Vector<Quest> getActiveQuests(Player player) {
        Vector<Quest> quests = new Vector<>();
        for (QuestData data : PlayerData.get(player).questData.activeQuests.values()) {
            quests.add(data.quest);
        }
        return quests;
    }
}
