// Stand-in for the NPC mod's ServerEventsHandler: only what this project uses.
package noppes.npcs;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.quests.QuestKill;

public class ServerEventsHandler {
    // The cloner on an entity copies it into the player's clipboard.
    @SubscribeEvent
    public void invoke(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        ItemStack item = player.getMainHandItem();
        if (event.getHand() != InteractionHand.MAIN_HAND || item.isEmpty() || item.getItem() != CustomItems.cloner
                || player.level().isClientSide || event.getTarget() instanceof Player) {
            return;
        }
        if (!CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_CLONE)) {
            return;
        }
        CompoundTag compound = new CompoundTag();
        if (!event.getTarget().saveAsPassenger(compound)) {
            return;
        }
        PlayerData data = PlayerData.get(player);
        data.cloned = compound;
        player.sendSystemMessage(Component.translatable("cloner.copied"));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    // A kill counts for the killer's kill quests.
    @SubscribeEvent
    public void invoke(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) {
            return;
        }
        Entity source = NoppesUtilServer.GetDamageSourcee(event.getSource());
        if (source instanceof EntityNPCInterface npc && npc.getOwner() instanceof Player owner) {
            source = owner;
        }
        if (source instanceof Player player) {
            doQuest(player, entity, true);
        }
    }

    // all: also count for other quests with the same target, not just the first match.
    private void doQuest(Player player, LivingEntity entity, boolean all) {
        PlayerData data = PlayerData.get(player);
        String name = entity.getName().getString();
        boolean changed = false;
        for (QuestData questData : data.questData.activeQuests.values()) {
            if (!(questData.quest.questInterface instanceof QuestKill quest) || !quest.targets.containsKey(name)) {
                continue;
            }
            Map<String, Integer> killed = quest.getKilled(questData);
            int amount = killed.getOrDefault(name, 0);
            if (amount >= quest.targets.get(name)) {
                continue;
            }
            killed.put(name, amount + 1);
            quest.setKilled(questData, killed);
            changed = true;
            if (!all) {
                break;
            }
        }
        if (changed) {
            data.updateClient = true;
        }
    }
}
