// Stand-in for the NPC mod's ItemStackWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.world.item.ItemStack;
import noppes.npcs.api.item.IItemStack;

public class ItemStackWrapper implements IItemStack {
    protected ItemStack item;

    public ItemStackWrapper(ItemStack item) {
        this.item = item;
    }

    @Override
    public ItemStack getMCItemStack() {
        return item;
    }

    @Override
    public String getName() {
        return item.getHoverName().getString();
    }

    @Override
    public int getStackSize() {
        return item.getCount();
    }

    @Override
    public boolean isEmpty() {
        return item.isEmpty();
    }
}
