// Stand-in for the NPC mod's PlayerBankData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class PlayerBankData {
    // Bank id -> saved contents of that bank for this player.
    public HashMap<Integer, CompoundTag> banks = new HashMap<>();

    public CompoundTag getBank(int bankId) {
        return banks.computeIfAbsent(bankId, id -> new CompoundTag());
    }

    public void loadNBTData(CompoundTag compound) {
        banks = new HashMap<>();
        ListTag list = compound.getList("BankData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            banks.put(tag.getInt("BankId"), tag.getCompound("Data"));
        }
    }

    public void saveNBTData(CompoundTag compound) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, CompoundTag> entry : banks.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("BankId", entry.getKey());
            tag.put("Data", entry.getValue());
            list.add(tag);
        }
        compound.put("BankData", list);
    }
}
