// Stand-in for the NPC mod's NBTTags: only what this project uses.
package noppes.npcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class NBTTags {
    public static List<int[]> getIntegerArraySet(ListTag list) {
        List<int[]> set = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.getCompound(i).getIntArray("Array"));
        }
        return set;
    }

    public static ListTag nbtIntegerArraySet(List<int[]> set) {
        ListTag list = new ListTag();
        if (set == null) {
            return list;
        }
        for (int[] array : set) {
            CompoundTag compound = new CompoundTag();
            compound.putIntArray("Array", array);
            list.add(compound);
        }
        return list;
    }

    public static CompoundTag nbtItemStackList(HolderLookup.Provider registries, Map<Integer, ItemStack> items) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag compound = new CompoundTag();
            compound.putInt("Slot", entry.getKey());
            list.add(entry.getValue().save(registries, compound));
        }
        CompoundTag compound = new CompoundTag();
        compound.put("Items", list);
        return compound;
    }

    public static Map<Integer, ItemStack> getItemStackList(HolderLookup.Provider registries, CompoundTag compound) {
        Map<Integer, ItemStack> items = new HashMap<>();
        ListTag list = compound.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            items.put(entry.getInt("Slot"), ItemStack.parseOptional(registries, entry));
        }
        return items;
    }

    // A copy of data with merge's entries put over it; nested compounds merge key by key.
    public static CompoundTag NBTMerge(CompoundTag data, CompoundTag merge) {
        CompoundTag result = data.copy();
        for (String key : merge.getAllKeys()) {
            Tag value = merge.get(key);
            if (value instanceof CompoundTag compound && result.get(key) instanceof CompoundTag existing) {
                result.put(key, NBTMerge(existing, compound));
            } else {
                result.put(key, value.copy());
            }
        }
        return result;
    }
}
