// Stand-in for the NPC mod's IItemStack: only what this project uses.
package noppes.npcs.api.item;

import net.minecraft.world.item.ItemStack;

public interface IItemStack {
    ItemStack getMCItemStack();

    String getName();

    int getStackSize();

    boolean isEmpty();
}
