// Stand-in for the NPC mod's ContainerNpcInterface: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// A menu that stays open only while the player stays where it was opened.
public abstract class ContainerNpcInterface extends AbstractContainerMenu {
    private int posX;
    private int posZ;
    public Player player;

    public ContainerNpcInterface(MenuType<?> type, int containerId, Inventory playerInventory) {
        super(type, containerId);
        this.player = playerInventory.player;
        this.posX = Mth.floor(player.getX());
        this.posZ = Mth.floor(player.getZ());
    }

    @Override
    public boolean stillValid(Player player) {
        return !player.isRemoved() && posX == Mth.floor(player.getX()) && posZ == Mth.floor(player.getZ());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    // The 27 storage slots and the 9 hotbar slots of the player, from (x, y).
    protected void addPlayerInventory(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, x + column * 18, y + 58));
        }
    }
}
