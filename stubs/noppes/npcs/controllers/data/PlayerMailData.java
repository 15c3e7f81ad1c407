// Stand-in for the NPC mod's PlayerMailData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class PlayerMailData {
    public ArrayList<CompoundTag> playermail = new ArrayList<>();

    public boolean hasMail() {
        return !playermail.isEmpty();
    }

    public void loadNBTData(CompoundTag compound) {
        playermail = new ArrayList<>();
        ListTag list = compound.getList("MailData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            playermail.add(list.getCompound(i));
        }
    }

    public void saveNBTData(CompoundTag compound) {
        ListTag list = new ListTag();
        for (CompoundTag mail : playermail) {
            list.add(mail);
        }
        compound.put("MailData", list);
    }
}
