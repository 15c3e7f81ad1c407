// Stand-in for the NPC mod's LinkedNpcController: only what this project uses.
package noppes.npcs.controllers;

import net.minecraft.nbt.CompoundTag;

public class LinkedNpcController {
    // The shared settings of one linked npc group.
    public static class LinkedData {
        public String name = "LinkedNpc";
        public CompoundTag data = new CompoundTag();
    }
}
