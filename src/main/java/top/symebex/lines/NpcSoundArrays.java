/*
 * Attaches five sound lists to an NPC's advanced data through a weak map. get creates the entry on
 * first use, seeding each slot from the NPC's single sound at that index and from its pitch
 * setting, while peek returns only an entry that already exists. read drops the current entry,
 * reseeds it from the advanced data and then overwrites the slots listed in the NBT. save writes
 * all five slots back under KEY.
 */
package top.symebex.lines;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.entity.data.DataAdvanced;

public final class NpcSoundArrays {
    public static final String KEY = "SymeBexSoundArrays";
    private static final Map<DataAdvanced, NpcSoundArrays> DATA = new WeakHashMap<>();
    /**
     * Each index matches the sound index passed to advanced.getSound.
     */
    public final SoundArray[] slots = new SoundArray[5];

    private NpcSoundArrays(DataAdvanced advanced) {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new SoundArray();
            this.slots[i].single(advanced.getSound(i));
            // Slot 4 starts without random pitch; the others start with it unless disablePitch is
            // set.
            this.slots[i].randomPitch = i != 4 && !advanced.disablePitch;
        }
    }

    public static synchronized NpcSoundArrays get(DataAdvanced advanced) {
        NpcSoundArrays value = DATA.get(advanced);
        if (value == null) {
            value = new NpcSoundArrays(advanced);
            DATA.put(advanced, value);
        }
        return value;
    }

    public static synchronized NpcSoundArrays peek(DataAdvanced advanced) {
        return DATA.get(advanced);
    }

    public static synchronized void read(DataAdvanced advanced, CompoundTag tag) {
        // Removing the entry first means slots missing from the tag get fresh values from the
        // advanced data instead of keeping old ones.
        DATA.remove(advanced);
        NpcSoundArrays value = get(advanced);
        ListTag list = tag.getList(KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            int slot = item.getInt("Slot");
            // Slots outside 0 to 4 are skipped; an entry without a Slot key reads as slot 0.
            if (slot < 0 || slot >= value.slots.length) continue;
            value.slots[slot].read(item.getList("Sounds", 8));
            // A missing RandomPitch key reads as false.
            value.slots[slot].randomPitch = item.getBoolean("RandomPitch");
        }
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < this.slots.length; i++) {
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", i);
            item.put("Sounds", this.slots[i].save());
            item.putBoolean("RandomPitch", this.slots[i].randomPitch);
            list.add(item);
        }
        tag.put(KEY, list);
    }
}
