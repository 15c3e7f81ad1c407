package bin.cnpcplus.smelting;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The smelting editor's menu: recipe slots 0 fuel, 1 input, 2 output, then the player's main
 * inventory (3-29) and hotbar (30-38).
 */
public class ContainerSmeltingRecipes extends AbstractContainerMenu {
    public final SimpleContainer recipe = new SimpleContainer(3);
    public int selectedId;
    /** A preview stack was copied from a stored recipe and is dropped, not handed back, on close. */
    public final boolean[] slotPreview = new boolean[3];

    public ContainerSmeltingRecipes(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, extraData == null ? -1 : extraData.readInt());
    }

    public ContainerSmeltingRecipes(int containerId, Inventory inventory, int selectedId) {
        super(SmeltingMenus.TYPE, containerId);
        this.selectedId = selectedId;
        addSlot(new Slot(recipe, 0, 36, 73));
        addSlot(new Slot(recipe, 1, 36, 37));
        addSlot(new Slot(recipe, 2, 96, 55));
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 9; j++) addSlot(new Slot(inventory, j + i * 9 + 9, 8 + j * 18, 113 + i * 18));
        for (int j = 0; j < 9; j++) addSlot(new Slot(inventory, j, 8 + j * 18, 171));
    }

    public ItemStack getFuel() {
        return recipe.getItem(0);
    }

    public ItemStack getInput() {
        return recipe.getItem(1);
    }

    public ItemStack getOutput() {
        return recipe.getItem(2);
    }

    /** Empties the recipe slots, handing real stacks back, then shows copies of data's stacks. */
    public void select(SmeltingRecipeData data, Player player) {
        for (int i = 0; i < 3; i++) {
            ItemStack old = recipe.removeItemNoUpdate(i);
            if (!old.isEmpty() && !slotPreview[i] && !player.getInventory().add(old)) player.drop(old, false);
            slotPreview[i] = data != null;
        }
        if (data != null) {
            recipe.setItem(0, data.fuel.copy());
            recipe.setItem(1, data.input.copy());
            recipe.setItem(2, data.output.copy());
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A preview copy is discarded before the click, so it can never be taken out of the slot.
        if (slotId >= 0 && slotId < 3 && slotPreview[slotId]) recipe.removeItemNoUpdate(slotId);
        super.clicked(slotId, button, clickType, player);
        // A touched recipe slot holds the player's own stack from then on.
        if (slotId >= 0 && slotId < 3) slotPreview[slotId] = false;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // A double-click never gathers a preview copy onto the cursor.
        return !(slot.container == this.recipe && slotPreview[slot.getContainerSlot()]);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server hands stacks back, so the client's copy cannot duplicate them.
        if (!player.level().isClientSide()) select(null, player);
    }
}
