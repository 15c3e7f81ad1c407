/*
 * Builds throwaway copies of a dialog or quest for the preview screens. Each copy comes from
 * saving the original to NBT and reading that tag into a new object. The edited StyledText then
 * replaces one text field, and its spans are registered in TextStyles under the key for that
 * field.
 */
package top.symebex.text;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;

public final class PreviewTextData {
    private PreviewTextData() {}

    public static Dialog dialog(HolderLookup.Provider lookup, Dialog original, StyledText text) {
        var data = new Dialog(original.category);
        data.readNBT(lookup, original.save(lookup, new CompoundTag()).copy());
        data.sound = "";
        data.text = text.text();
        TextStyles.put(data, TextStyles.DIALOG, text);
        return data;
    }

    public static Quest quest(HolderLookup.Provider lookup, Quest original, StyledText text, boolean log) {
        var category = new QuestCategory();
        // The copy gets a new category that holds only the title, so it is not tied to the
        // original's category object. A null category gives an empty title.
        category.title = original.category == null ? "" : original.category.title;
        var data = new Quest(category);
        data.readNBT(lookup, original.save(lookup, new CompoundTag()).copy());
        // When log is true, the log text comes from the edit and the completion text from the
        // original; when false, the reverse. TextStyles.get also realigns the original's stored
        // spans to its current text before they are copied.
        data.logText = log ? text.text() : original.logText;
        data.completeText = log ? original.completeText : text.text();
        TextStyles.put(data, TextStyles.LOG, log ? text : TextStyles.get(original, TextStyles.LOG, original.logText));
        TextStyles.put(data, TextStyles.COMPLETE, log ? TextStyles.get(original, TextStyles.COMPLETE, original.completeText) : text);
        return data;
    }
}
