package top.symebex.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.TransportLocation;

/**
 * The fare of a transport location: {@code {Enabled, Items:[{Slot, item...}]}} with up to nine
 * cost stacks, paid from the player's main inventory.
 */
public final class TransportFare {
    public static final int SLOTS = 9;

    private TransportFare() {
    }

    /** A copy of the location's fare; an empty tag (not enabled) when none is set. */
    public static CompoundTag of(TransportLocation location) {
        CompoundTag fare = ((TransportVisualMeta) location).symebex$getFare();
        return fare == null ? new CompoundTag() : fare.copy();
    }

    /** The nine cost slots of a fare, empty where unset; the list may be edited in place. */
    public static List<ItemStack> items(CompoundTag fare, HolderLookup.Provider registries) {
        List<ItemStack> items = new ArrayList<>(Collections.nCopies(SLOTS, ItemStack.EMPTY));
        ListTag list = fare == null ? new ListTag() : fare.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompound(i);
            int index = slot.getByte("Slot");
            if (index >= 0 && index < SLOTS) {
                items.set(index, ItemStack.parseOptional(registries, slot));
            }
        }
        return items;
    }

    public static CompoundTag save(boolean enabled, List<ItemStack> items, HolderLookup.Provider registries) {
        CompoundTag fare = new CompoundTag();
        fare.putBoolean("Enabled", enabled);
        ListTag list = new ListTag();
        for (int i = 0; i < Math.min(SLOTS, items.size()); i++) {
            if (!items.get(i).isEmpty()) {
                CompoundTag slot = new CompoundTag();
                slot.putByte("Slot", (byte) i);
                list.add(items.get(i).save(registries, slot));
            }
        }
        fare.put("Items", list);
        return fare;
    }

    /**
     * One requirement per distinct item (same item and components), with the counts of all its
     * slots added up and what the main inventory holds of it.
     */
    public static List<Requirement> requirements(Inventory inventory, List<ItemStack> costs) {
        List<ItemStack> samples = new ArrayList<>();
        List<Integer> needed = new ArrayList<>();
        for (ItemStack cost : costs) {
            if (cost.isEmpty()) {
                continue;
            }
            int i = 0;
            while (i < samples.size() && !ItemStack.isSameItemSameComponents(samples.get(i), cost)) {
                i++;
            }
            if (i == samples.size()) {
                samples.add(cost.copyWithCount(1));
                needed.add(cost.getCount());
            } else {
                needed.set(i, needed.get(i) + cost.getCount());
            }
        }
        List<Requirement> out = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            int owned = 0;
            for (ItemStack stack : inventory.items) {
                if (ItemStack.isSameItemSameComponents(stack, samples.get(i))) {
                    owned += stack.getCount();
                }
            }
            out.add(new Requirement(samples.get(i), owned, needed.get(i)));
        }
        return out;
    }

    /**
     * True when the inventory holds every cost; with commit set the costs are then taken from
     * it. Nothing is taken when any cost is missing.
     */
    public static boolean pay(Inventory inventory, List<ItemStack> costs, boolean commit) {
        List<Requirement> requirements = requirements(inventory, costs);
        if (!requirements.stream().allMatch(Requirement::affordable)) {
            return false;
        }
        if (commit) {
            for (Requirement requirement : requirements) {
                int left = requirement.needed();
                for (ItemStack stack : inventory.items) {
                    if (left > 0 && ItemStack.isSameItemSameComponents(stack, requirement.sample())) {
                        int take = Math.min(left, stack.getCount());
                        stack.shrink(take);
                        left -= take;
                    }
                }
            }
            inventory.setChanged();
        }
        return true;
    }

    public record Requirement(ItemStack sample, int owned, int needed) {
        public boolean affordable() {
            return owned >= needed;
        }
    }
}
