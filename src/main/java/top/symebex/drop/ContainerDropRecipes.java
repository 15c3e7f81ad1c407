package top.symebex.drop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The drop recipe editor's menu: recipe slots 0-3 are the inputs and 4 the result, then the
 * player's inventory (menu slots 5-31) and hotbar (32-40).
 */
public class ContainerDropRecipes extends AbstractContainerMenu {

    public final SimpleContainer recipe = new SimpleContainer(5);
    public int selectedId = -1;
    /**
     * A true flag marks the stack in that recipe slot as a preview copy of a stored recipe, which
     * removed() discards instead of handing back.
     */
    public final boolean[] slotPreview = new boolean[5];

    public ContainerDropRecipes(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // PacketOpenDropGui writes the selected id with writeInt.
        this(containerId, playerInventory, extraData == null ? -1 : extraData.readInt());
    }

    public ContainerDropRecipes(int containerId, Inventory playerInventory, int selectedId) {
        super(DropMenus.TYPE, containerId);
        this.selectedId = selectedId;

        addSlot(new Slot(this.recipe, 0, DropLayout.slot0X(), DropLayout.slot0Y()));
        addSlot(new Slot(this.recipe, 1, DropLayout.slot1X(), DropLayout.slot1Y()));
        addSlot(new Slot(this.recipe, 2, DropLayout.slot2X(), DropLayout.slot2Y()));
        addSlot(new Slot(this.recipe, 3, DropLayout.slot3X(), DropLayout.slot3Y()));
        addSlot(new Slot(this.recipe, 4, DropLayout.slotResultX(), DropLayout.slotResultY()));

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 113 + i * 18));
            }
        }
        for (int j = 0; j < 9; j++) {
            addSlot(new Slot(playerInventory, j, 8 + j * 18, 171));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click never moves anything, in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A preview copy is discarded before the click, so it can never reach the cursor.
        if (slotId >= 0 && slotId < 5 && slotPreview[slotId]) this.recipe.setItem(slotId, ItemStack.EMPTY);
        super.clicked(slotId, button, clickType, player);
        // Once clicked, a recipe slot holds the player's own item, returned on close.
        if (slotId >= 0 && slotId < 5) slotPreview[slotId] = false;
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
        // Only the server hands items back, so the client's copy of the menu cannot duplicate them.
        if (player.level().isClientSide()) return;
        for (int i = 0; i < 5; i++) {
            ItemStack old = this.recipe.getItem(i);
            if (!old.isEmpty()) {
                this.recipe.setItem(i, ItemStack.EMPTY);
                if (!slotPreview[i] && !player.getInventory().add(old)) {
                    player.drop(old, false);
                }
            }
        }
    }

    public ItemStack getInput(int index) {
        return this.recipe.getItem(index);
    }

    public ItemStack getOutput() {
        return this.recipe.getItem(4);
    }

    public int slotRenderX(int slotIndex) {
        return (slotIndex >= 0 && slotIndex < this.slots.size()) ? this.slots.get(slotIndex).x : 0;
    }

    public int slotRenderY(int slotIndex) {
        return (slotIndex >= 0 && slotIndex < this.slots.size()) ? this.slots.get(slotIndex).y : 0;
    }
}
