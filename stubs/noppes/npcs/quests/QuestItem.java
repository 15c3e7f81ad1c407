// Stand-in for the NPC mod's QuestItem: only what this project uses.
package noppes.npcs.quests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.NpcMiscInventory;
import noppes.npcs.api.handler.data.IQuestObjective;

// Items the player must bring; taken on completion unless leaveItems is set.
public class QuestItem extends QuestInterface {
    public NpcMiscInventory items = new NpcMiscInventory(3);
    public boolean leaveItems;
    public boolean ignoreDamage;
    public boolean ignoreNBT;

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        items.setFromNBT(registries, compound.getCompound("Items"));
        leaveItems = compound.getBoolean("LeaveItems");
        ignoreDamage = compound.getBoolean("IgnoreDamage");
        ignoreNBT = compound.getBoolean("IgnoreNBT");
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        compound.put("Items", items.getToNBT(registries));
        compound.putBoolean("LeaveItems", leaveItems);
        compound.putBoolean("IgnoreDamage", ignoreDamage);
        compound.putBoolean("IgnoreNBT", ignoreNBT);
    }

    @Override
    public boolean isCompleted(Player player) {
        for (ItemStack wanted : items.items) {
            if (!wanted.isEmpty() && count(player, wanted) < wanted.getCount()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleComplete(Player player) {
        if (leaveItems) {
            return;
        }
        for (ItemStack wanted : items.items) {
            int left = wanted.getCount();
            for (int slot = 0; slot < player.getInventory().getContainerSize() && left > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (matches(wanted, stack)) {
                    int taken = Math.min(left, stack.getCount());
                    stack.shrink(taken);
                    left -= taken;
                }
            }
        }
    }

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        List<IQuestObjective> list = new ArrayList<>();
        for (ItemStack wanted : items.items) {
            if (!wanted.isEmpty()) {
                list.add(new CountObjective(wanted.getDescriptionId(), Math.min(count(player, wanted), wanted.getCount()),
                        wanted.getCount()));
            }
        }
        return list.toArray(new IQuestObjective[0]);
    }

    private int count(Player player, ItemStack wanted) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (matches(wanted, stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private boolean matches(ItemStack wanted, ItemStack stack) {
        if (stack.isEmpty() || stack.getItem() != wanted.getItem()) {
            return false;
        }
        if (!ignoreDamage && stack.getDamageValue() != wanted.getDamageValue()) {
            return false;
        }
        return ignoreNBT || ItemStack.isSameItemSameComponents(stack, wanted);
    }
}
