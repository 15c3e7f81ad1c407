// Stand-in for the NPC mod's ContainerCustomGui: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

// The menu behind a script-made screen; its item slots live in guiInventory.
public class ContainerCustomGui extends AbstractContainerMenu {
    public final SimpleContainer guiInventory;

    public ContainerCustomGui(int containerId, Inventory playerInventory, int size) {
        super(null, containerId);
        this.guiInventory = new SimpleContainer(Math.max(1, size));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return !player.isRemoved();
    }
}
