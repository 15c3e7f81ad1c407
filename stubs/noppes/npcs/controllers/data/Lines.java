// Stand-in for the NPC mod's Lines: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class Lines {
    private static final Random RANDOM = new Random();
    public HashMap<Integer, Line> lines = new HashMap<>();
    private int lastLine = -1;

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        ListTag list = new ListTag();
        for (int slot : lines.keySet()) {
            CompoundTag tag = lines.get(slot).save();
            tag.putInt("Slot", slot);
            list.add(tag);
        }
        compound.put("Lines", list);
        return compound;
    }

    public void readNBT(CompoundTag compound) {
        HashMap<Integer, Line> map = new HashMap<>();
        ListTag list = compound.getList("Lines", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            map.put(tag.getInt("Slot"), Line.load(tag));
        }
        lines = map;
    }

    // A random line, or the next one after the last line given.
    public Line getLine(boolean random) {
        if (lines.isEmpty()) {
            return null;
        }
        List<Integer> slots = new ArrayList<>(lines.keySet());
        slots.sort(null);
        int slot;
        if (random) {
            slot = slots.get(RANDOM.nextInt(slots.size()));
        } else {
            slot = slots.get(0);
            for (int candidate : slots) {
                if (candidate > lastLine) {
                    slot = candidate;
                    break;
                }
            }
            lastLine = slot;
        }
        return lines.get(slot).copy();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }
}
