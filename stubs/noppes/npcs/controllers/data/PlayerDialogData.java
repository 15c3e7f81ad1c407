// Stand-in for the NPC mod's PlayerDialogData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashSet;

import net.minecraft.nbt.CompoundTag;

public class PlayerDialogData {
    public HashSet<Integer> dialogsRead = new HashSet<>();

    public void loadNBTData(CompoundTag compound) {
        dialogsRead = new HashSet<>();
        for (int id : compound.getIntArray("DialogsRead")) {
            dialogsRead.add(id);
        }
    }

    public void saveNBTData(CompoundTag compound) {
        compound.putIntArray("DialogsRead", dialogsRead.stream().mapToInt(Integer::intValue).toArray());
    }
}
