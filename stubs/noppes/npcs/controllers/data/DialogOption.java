// Stand-in for the NPC mod's DialogOption: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.DialogController;

public class DialogOption {
    // 0 quit, 1 dialog, 2 disabled, 3 role, 4 command.
    public int optionType = 0;
    public int dialogId = -1;
    public String title = "Talk";
    public String command = "";
    public int optionColor = 0xe0e0e0;
    public int slot = -1;

    public CompoundTag writeNBT() {
        CompoundTag compound = new CompoundTag();
        compound.putString("Title", title);
        compound.putInt("OptionType", optionType);
        compound.putInt("Dialog", dialogId);
        compound.putInt("DialogColor", optionColor);
        compound.putString("DialogCommand", command);
        return compound;
    }

    public void readNBT(CompoundTag compound) {
        if (compound == null) {
            return;
        }
        title = compound.getString("Title");
        optionType = compound.getInt("OptionType");
        dialogId = compound.getInt("Dialog");
        optionColor = compound.getInt("DialogColor");
        command = compound.getString("DialogCommand");
    }

    public boolean hasDialog() {
        return dialogId > 0 && DialogController.instance != null && DialogController.instance.hasDialog(dialogId);
    }

    public Dialog getDialog() {
        return hasDialog() ? DialogController.instance.dialogs.get(dialogId) : null;
    }

    public boolean isAvailable(Player player) {
        if (optionType == 2) {
            return false;
        }
        if (optionType != 1) {
            return true;
        }
        Dialog dialog = getDialog();
        return dialog != null && dialog.availability.isAvailable(player);
    }
}
