// Stand-in for the NPC mod's Dialog: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public class Dialog {
    public int id = -1;
    public String title = "";
    public String text = "";
    public String sound = "";
    public String command = "";
    public int quest = -1;
    public boolean hideNPC = false;
    public boolean showWheel = false;
    public boolean disableEsc = false;
    public HashMap<Integer, DialogOption> options = new HashMap<>();
    public Availability availability = new Availability();
    public DialogCategory category;

    public Dialog(DialogCategory category) {
        this.category = category;
    }

    public boolean hasQuest() {
        return quest > 0;
    }

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("DialogId");
        readNBTPartial(registries, compound);
    }

    // Everything but the id, as the editor sends it.
    public void readNBTPartial(HolderLookup.Provider registries, CompoundTag compound) {
        title = compound.getString("DialogTitle");
        text = compound.getString("DialogText");
        sound = compound.getString("DialogSound");
        command = compound.getString("DialogCommand");
        quest = compound.contains("DialogQuest") ? compound.getInt("DialogQuest") : -1;
        hideNPC = compound.getBoolean("DialogHideNPC");
        showWheel = compound.getBoolean("DialogShowWheel");
        disableEsc = compound.getBoolean("DialogDisableEsc");
        HashMap<Integer, DialogOption> map = new HashMap<>();
        ListTag list = compound.getList("Options", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            DialogOption option = new DialogOption();
            option.readNBT(tag.getCompound("Option"));
            option.slot = tag.getInt("OptionSlot");
            map.put(option.slot, option);
        }
        options = map;
        availability.load(registries, compound.getCompound("Availability"));
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("DialogId", id);
        return writeToNBTPartial(registries, compound);
    }

    public CompoundTag writeToNBTPartial(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putString("DialogTitle", title);
        compound.putString("DialogText", text);
        compound.putString("DialogSound", sound);
        compound.putString("DialogCommand", command);
        compound.putInt("DialogQuest", quest);
        compound.putBoolean("DialogHideNPC", hideNPC);
        compound.putBoolean("DialogShowWheel", showWheel);
        compound.putBoolean("DialogDisableEsc", disableEsc);
        ListTag list = new ListTag();
        for (Map.Entry<Integer, DialogOption> entry : options.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("OptionSlot", entry.getKey());
            tag.put("Option", entry.getValue().writeNBT());
            list.add(tag);
        }
        compound.put("Options", list);
        compound.put("Availability", availability.save(registries, new CompoundTag()));
        return compound;
    }

    // A copy with the options this player may not see removed.
    public Dialog copy(Player player) {
        Dialog dialog = new Dialog(category);
        dialog.id = id;
        dialog.title = title;
        dialog.text = text;
        dialog.sound = sound;
        dialog.command = command;
        dialog.quest = quest;
        dialog.hideNPC = hideNPC;
        dialog.showWheel = showWheel;
        dialog.disableEsc = disableEsc;
        dialog.availability = availability;
        for (Map.Entry<Integer, DialogOption> entry : options.entrySet()) {
            if (player == null || entry.getValue().isAvailable(player)) {
                dialog.options.put(entry.getKey(), entry.getValue());
            }
        }
        return dialog;
    }
}
