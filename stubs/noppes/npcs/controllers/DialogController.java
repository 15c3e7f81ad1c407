// Stand-in for the NPC mod's DialogController: only what this project uses.
package noppes.npcs.controllers;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;

public class DialogController {
    public static DialogController instance = new DialogController();

    public HashMap<Integer, DialogCategory> categories = new HashMap<>();
    public HashMap<Integer, Dialog> dialogs = new HashMap<>();
    private int lastUsedCatID = 0;
    private int lastUsedDialogID = 0;

    public DialogController() {
        instance = this;
    }

    public void load() {
        categories.clear();
        dialogs.clear();
        lastUsedCatID = 0;
        lastUsedDialogID = 0;
        CompoundTag compound = ControllerFiles.read("dialog.dat");
        ListTag list = compound.getList("Categories", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            DialogCategory category = new DialogCategory();
            category.readNBT(ControllerFiles.registries(), list.getCompound(i));
            categories.put(category.id, category);
            lastUsedCatID = Math.max(lastUsedCatID, category.id);
            for (Dialog dialog : category.dialogs.values()) {
                dialogs.put(dialog.id, dialog);
                lastUsedDialogID = Math.max(lastUsedDialogID, dialog.id);
            }
        }
    }

    /**
     * This keeps all categories and their dialogs in one gzip NBT file, dialog.dat, where the mod
     * writes each dialog as a JSON file in a folder per category.
     */
    public void save() {
        CompoundTag compound = new CompoundTag();
        ListTag list = new ListTag();
        for (DialogCategory category : categories.values()) {
            list.add(category.writeNBT(ControllerFiles.registries(), new CompoundTag()));
        }
        compound.put("Categories", list);
        ControllerFiles.write("dialog.dat", compound);
    }

    public boolean hasDialog(int id) {
        return dialogs.containsKey(id);
    }

    public void saveCategory(DialogCategory category) {
        if (category.id < 0) {
            category.id = ++lastUsedCatID;
        }
        categories.put(category.id, category);
        save();
    }

    public void removeCategory(int id) {
        DialogCategory category = categories.remove(id);
        if (category != null) {
            for (int dialogId : category.dialogs.keySet()) {
                dialogs.remove(dialogId);
            }
            save();
        }
    }

    public Dialog saveDialog(DialogCategory category, Dialog dialog) {
        if (category == null) {
            return dialog;
        }
        if (dialog.id < 0) {
            dialog.id = ++lastUsedDialogID;
        }
        dialog.category = category;
        dialogs.put(dialog.id, dialog);
        category.dialogs.put(dialog.id, dialog);
        save();
        return dialog;
    }

    public void removeDialog(Dialog dialog) {
        dialogs.remove(dialog.id);
        if (dialog.category != null) {
            dialog.category.dialogs.remove(dialog.id);
        }
        save();
    }
}
