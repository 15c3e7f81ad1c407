// Stand-in for the NPC mod's ContainerCarpentryBench: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

// A 4x4 crafting grid for the carpentry recipes: slot 0 the result, 1-16 the grid, then the player's slots.
public class ContainerCarpentryBench extends AbstractContainerMenu {
    public CraftingContainer craftMatrix = new TransientCraftingContainer(this, 4, 4);
    public ResultContainer craftResult = new ResultContainer();
    private BlockPos pos;
    private Player player;

    public ContainerCarpentryBench(int containerId, Inventory playerInventory, BlockPos pos) {
        // This stub passes a null menu type, so getType() on this menu throws as in vanilla,
        // unlike the mod's bench, which passes its registered menu type.
        super(null, containerId);
        this.pos = pos;
        this.player = playerInventory.player;
        addSlot(new SlotNpcCrafting(player, craftMatrix, craftResult, 0, 133, 41));
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                addSlot(new Slot(craftMatrix, column + row * 4, 17 + column * 18, 14 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 98 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 156));
        }
        slotsChanged(craftMatrix);
    }

    @Override
    public void slotsChanged(Container container) {
        RecipeCarpentry recipe = RecipeController.instance == null ? null : RecipeController.instance.findMatchingRecipe(craftMatrix);
        ItemStack result = recipe != null && recipe.availability.isAvailable(player) ? recipe.getResult().copy() : ItemStack.EMPTY;
        craftResult.setItem(0, result);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        if (index == 0) {
            moved = moveItemStackTo(stack, 17, 53, true);
            if (moved) {
                slot.onQuickCraft(stack, copy);
            }
        } else if (index <= 16) {
            moved = moveItemStackTo(stack, 17, 53, false);
        } else {
            moved = moveItemStackTo(stack, 1, 17, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (index == 0) {
            slot.onTake(player, copy);
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            clearContainer(player, craftMatrix);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return !player.isRemoved() && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
