// Stand-in for the NPC mod's PlayerTransportData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashSet;

import net.minecraft.nbt.CompoundTag;

public class PlayerTransportData {
    public HashSet<Integer> transports = new HashSet<>();

    public void loadNBTData(CompoundTag compound) {
        transports = new HashSet<>();
        for (int id : compound.getIntArray("TransportData")) {
            transports.add(id);
        }
    }

    public void saveNBTData(CompoundTag compound) {
        compound.putIntArray("TransportData", transports.stream().mapToInt(Integer::intValue).toArray());
    }
}
