// Stand-in for Minecraft's SimpleContainer: only what this project uses.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = NonNullList.of(ItemStack.EMPTY, stacks);
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> removed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) removed.add(items.set(i, ItemStack.EMPTY));
        }
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public ItemStack removeItemType(Item item, int amount) {
        ItemStack result = new ItemStack(item, 0);
        for (int i = size - 1; i >= 0; i--) {
            ItemStack stack = getItem(i);
            if (stack.getItem().equals(item)) {
                int take = amount - result.getCount();
                ItemStack part = stack.split(take);
                result.grow(part.getCount());
                if (result.getCount() == amount) break;
            }
        }
        if (!result.isEmpty()) setChanged();
        return result;
    }

    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        // Merge into matching stacks first, then fill empty slots.
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack held = getItem(i);
            if (ItemStack.isSameItemSameComponents(held, rest)) {
                int room = Math.min(getMaxStackSize(held), held.getMaxStackSize()) - held.getCount();
                int moved = Math.min(rest.getCount(), Math.max(room, 0));
                if (moved > 0) {
                    held.grow(moved);
                    rest.shrink(moved);
                    setChanged();
                }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, rest.copyAndClear());
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public boolean canAddItem(ItemStack stack) {
        for (ItemStack held : items) {
            if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void setChanged() {
        if (listeners != null) {
            // Notifies a snapshot, so listeners may be added or removed during the call; Minecraft
            // loops over the live list, where that can throw.
            for (ContainerListener listener : List.copyOf(listeners)) listener.containerChanged(this);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    public void fromItemList(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            ItemStack.parse(registries, list.getCompound(i)).ifPresent(this::addItem);
        }
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        return list;
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Prints every slot, empty ones too; Minecraft's version leaves empty stacks out.
        return items.toString();
    }
}
