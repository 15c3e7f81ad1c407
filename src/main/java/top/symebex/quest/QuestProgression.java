/*
 * Turns game events into quest progress. Item production events advance the matching slots of
 * active type-6 crafting quests, and each post server tick drives QuestRegionRecorder's
 * exploration scans.
 */
package top.symebex.quest;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerQuestData;
import noppes.npcs.controllers.data.QuestData;

public final class QuestProgression {
    private QuestProgression() {}

    @SubscribeEvent public static void production(ItemProductionEvent event) {
        // Only server-side events count, and only for a player standing in the event's level.
        if (event.getLevel().isClientSide || event.getPlayer().level() != event.getLevel()) return;
        PlayerData pdata = PlayerData.get(event.getPlayer());
        PlayerQuestData quests = pdata.questData;
        // Iterates over a snapshot, so changes to the active quest map during completion checks
        // cannot disturb the loop.
        for (QuestData data : List.copyOf(quests.activeQuests.values())) {
            if (data.quest.type != 6 || !(data.quest.questInterface instanceof QuestCraft craft)) continue;
            for (int i = 0; i < 9; i++) {
                if (!craft.configured(i) || !QuestCraft.matchesRecipe(craft.stations[i],
                        craft.recipeIds[i], event.getStation(), event.getRecipeId())) continue;
                int[] counts = craft.progress(data);
                // A progress array shorter than the slot index means that slot has no progress
                // yet.
                int current = i < counts.length ? counts[i] : 0;
                if (current < craft.required[i]) {
                    // Adds only what is still missing: with required 10, current 8 and 5 produced,
                    // it adds 2. Each matching slot is credited separately.
                    craft.addProgress(data, i, Math.min(event.getCount(), craft.required[i] - current));
                    quests.checkQuestCompletion(event.getPlayer(), 6);
                    pdata.updateClient = true;
                }
            }
        }
    }

    @SubscribeEvent public static void serverTick(ServerTickEvent.Post event) {
        QuestRegionRecorder.tick(event.getServer());
    }
}
