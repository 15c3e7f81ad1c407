// Stand-in for the NPC mod's TransportCategory: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Vector;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class TransportCategory {
    public int id = -1;
    public String title = "";
    public HashMap<Integer, TransportLocation> locations = new HashMap<>();

    public Vector<TransportLocation> getDefaultLocations() {
        Vector<TransportLocation> list = new Vector<>();
        for (TransportLocation location : locations.values()) {
            if (location.isDefault()) {
                list.add(location);
            }
        }
        return list;
    }

    public void readNBT(CompoundTag compound) {
        id = compound.getInt("CategoryId");
        title = compound.getString("CategoryTitle");
        HashMap<Integer, TransportLocation> map = new HashMap<>();
        ListTag list = compound.getList("CategoryLocations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            TransportLocation location = new TransportLocation();
            location.readNBT(list.getCompound(i));
            location.category = this;
            map.put(location.id, location);
        }
        locations = map;
    }

    public void writeNBT(CompoundTag compound) {
        compound.putInt("CategoryId", id);
        compound.putString("CategoryTitle", title);
        ListTag list = new ListTag();
        for (TransportLocation location : locations.values()) {
            list.add(location.writeNBT());
        }
        compound.put("CategoryLocations", list);
    }
}
