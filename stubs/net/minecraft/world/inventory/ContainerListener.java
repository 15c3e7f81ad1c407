// Stand-in for Minecraft's ContainerListener: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int index, int value);
}
