// Stand-in for the NPC mod's IGuiData: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

import net.minecraft.nbt.CompoundTag;

public interface IGuiData {
    void setGuiData(CompoundTag compound);
}
