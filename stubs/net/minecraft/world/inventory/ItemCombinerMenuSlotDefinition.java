// Stand-in for Minecraft's ItemCombinerMenuSlotDefinition: only what this project uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class ItemCombinerMenuSlotDefinition {
    private final List<SlotDefinition> slots;
    private final SlotDefinition resultSlot;

    ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) {
        this.slots = slots;
        this.resultSlot = resultSlot;
    }

    public static Builder create() {
        return new Builder();
    }

    public SlotDefinition getSlot(int index) {
        return slots.get(index);
    }

    public SlotDefinition getResultSlot() {
        return resultSlot;
    }

    public List<SlotDefinition> getSlots() {
        return slots;
    }

    public int getNumOfInputSlots() {
        return slots.size();
    }

    public int getResultSlotIndex() {
        return getNumOfInputSlots();
    }

    public List<Integer> getInputSlotIndexes() {
        return slots.stream().map(SlotDefinition::slotIndex).toList();
    }

    public record SlotDefinition(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
        static final SlotDefinition EMPTY = new SlotDefinition(0, 0, 0, stack -> true);
    }

    public static class Builder {
        private final List<SlotDefinition> slots = new ArrayList<>();
        private SlotDefinition resultSlot = SlotDefinition.EMPTY;

        public Builder withSlot(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
            slots.add(new SlotDefinition(slotIndex, x, y, mayPlace));
            return this;
        }

        public Builder withResultSlot(int slotIndex, int x, int y) {
            resultSlot = new SlotDefinition(slotIndex, x, y, stack -> false);
            return this;
        }

        public ItemCombinerMenuSlotDefinition build() {
            return new ItemCombinerMenuSlotDefinition(List.copyOf(slots), resultSlot);
        }
    }
}
