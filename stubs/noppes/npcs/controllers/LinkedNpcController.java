// Stand-in for the NPC mod's LinkedNpcController: only what this project uses.
package noppes.npcs.controllers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public class LinkedNpcController {
    public static LinkedNpcController Instance;
    // The linked npc groups by name, kept in the world save.
    public List<LinkedData> list = new ArrayList<>();

    public LinkedNpcController() {
        Instance = this;
    }

    public LinkedData getData(String name) {
        for (LinkedData data : list) {
            if (data.name.equalsIgnoreCase(name)) {
                return data;
            }
        }
        return null;
    }

    // Writes the groups to the world save; the stand-in keeps them in memory only.
    public void save() {
    }

    // The shared settings of one linked npc group.
    public static class LinkedData {
        public String name = "LinkedNpc";
        public CompoundTag data = new CompoundTag();
    }
}
