/*
 * Converts a slot-keyed map of dialog options to an ordered list and to and from an NBT list.
 * Order comes from LinesData.slots, so null or negative slots and null options are left out. read
 * rebuilds each option from its nested tag, sets optionType to 1, and takes the slot from the
 * entry.
 */
package top.symebex.lines;

import java.util.HashMap;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.controllers.data.DialogOption;

public final class DialogArrays {
    private DialogArrays() {
    }

    public static List<DialogOption> ordered(HashMap<Integer, DialogOption> dialogs) {
        return LinesData.slots(dialogs).stream().map(dialogs::get).toList();
    }

    public static ListTag save(HashMap<Integer, DialogOption> dialogs) {
        ListTag list = new ListTag();
        for (int slot : LinesData.slots(dialogs)) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("DialogSlot", slot);
            entry.put("NPCDialog", dialogs.get(slot).writeNBT());
            list.add(entry);
        }
        return list;
    }

    public static HashMap<Integer, DialogOption> read(ListTag list) {
        HashMap<Integer, DialogOption> dialogs = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getInt("DialogSlot");
            // Tag type 10 is a compound; entries with a negative slot or without a compound dialog
            // are dropped, and a later entry with the same slot replaces an earlier one.
            if (slot < 0 || !entry.contains("NPCDialog", 10)) continue;
            DialogOption option = new DialogOption();
            option.readNBT(entry.getCompound("NPCDialog"));
            option.optionType = 1;
            option.slot = slot;
            dialogs.put(slot, option);
        }
        return dialogs;
    }

    public static DialogOption copy(DialogOption option) {
        DialogOption copy = new DialogOption();
        // Builds the copy by writing the option to NBT and reading it back; the slot is then set
        // separately so the copy keeps the source's slot.
        copy.readNBT(option.writeNBT().copy());
        copy.slot = option.slot;
        return copy;
    }
}
