/*
 * Defines a menu with four recipe slots (template, base, addition, output) above the player's
 * inventory and hotbar, and holds the selected recipe id. The slotPreview flags mark recipe slots
 * that hold display copies. clicked discards a flagged copy before vanilla click handling, and
 * canTakeItemForPickAll keeps double-clicks from gathering one. When the menu closes, removed
 * discards flagged copies and gives real items back. The getters and slotRenderX/Y expose slot
 * contents and positions for drawing.
 */
package top.symebex.smithing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ContainerSmithingRecipes extends AbstractContainerMenu {

    public final SimpleContainer recipe = new SimpleContainer(4);
    public int selectedId = -1;

    private static final int TEMPLATE = 0;
    private static final int BASE = 1;
    private static final int ADDITION = 2;
    private static final int OUTPUT = 3;
    /**
     * Indexed by recipe slot 0 to 3; true means the stack in that slot is a display copy, not an
     * item the player owns.
     */
    public final boolean[] slotPreview = new boolean[4];


    public static final int SLOT_INDEX_TEMPLATE = 0;
    public static final int SLOT_INDEX_BASE = 1;
    public static final int SLOT_INDEX_ADDITION = 2;
    public static final int SLOT_INDEX_OUTPUT = 3;


    public ContainerSmithingRecipes(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side entry: reads the id written into the open-menu buffer, or uses -1 when there
        // is no buffer.
        this(containerId, playerInventory, extraData == null ? -1 : extraData.readInt());
    }

    public ContainerSmithingRecipes(int containerId, Inventory playerInventory, int selectedId) {
        super(SmithingMenus.TYPE, containerId);
        this.selectedId = selectedId;

        // The recipe slots are added first so that menu slot ids 0 to 3 equal recipe container
        // indices, which clicked and the slotPreview checks rely on.
        addSlot(new Slot(this.recipe, TEMPLATE, SmithingLayout.slotTemplateX(), SmithingLayout.slotTemplateY()));
        addSlot(new Slot(this.recipe, BASE, SmithingLayout.slotBaseX(), SmithingLayout.slotBaseY()));
        addSlot(new Slot(this.recipe, ADDITION, SmithingLayout.slotAdditionX(), SmithingLayout.slotAdditionY()));
        addSlot(new Slot(this.recipe, OUTPUT, SmithingLayout.slotResultX(), SmithingLayout.slotResultY()));

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Main rows use inventory indices 9 to 35 at 18 px steps; for example i=1, j=2
                // gives index 20 at (44, 131). The hotbar below uses indices 0 to 8 at y 171.
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 113 + i * 18));
            }
        }
        for (int j = 0; j < 9; j++) {
            addSlot(new Slot(playerInventory, j, 8 + j * 18, 171));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, net.minecraft.world.inventory.ClickType clickType, Player player) {
        // A preview copy is discarded before the click, so it can never reach the cursor.
        if (slotId >= 0 && slotId < 4 && slotPreview[slotId]) this.recipe.removeItemNoUpdate(slotId);
        super.clicked(slotId, button, clickType, player);
        // After the click the slot holds either an item the player put there or nothing, so it is
        // no longer a preview.
        if (slotId >= 0 && slotId < 4) slotPreview[slotId] = false;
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
        // Only the server hands items back, so the client does not hand them out a second time.
        if (player.level().isClientSide()) return;
        for (int i = 0; i < 4; i++) {
            ItemStack old = this.recipe.getItem(i);
            if (!old.isEmpty()) {
                this.recipe.setItem(i, ItemStack.EMPTY);
                // Preview copies are cleared without being returned; real items go to the
                // inventory, or are dropped at the player when the inventory is full.
                if (!slotPreview[i] && !player.getInventory().add(old)) {
                    player.drop(old, false);
                }
            }
        }
    }

    public ItemStack getTemplate() {
        return this.recipe.getItem(TEMPLATE);
    }
    public ItemStack getBase() {
        return this.recipe.getItem(BASE);
    }
    public ItemStack getAddition() {
        return this.recipe.getItem(ADDITION);
    }
    public ItemStack getOutput() {
        return this.recipe.getItem(OUTPUT);
    }

    public int slotRenderX(int slotIndex) {
        // An out-of-range index gives 0 instead of throwing.
        return (slotIndex >= 0 && slotIndex < this.slots.size()) ? this.slots.get(slotIndex).x : 0;
    }
    public int slotRenderY(int slotIndex) {
        return (slotIndex >= 0 && slotIndex < this.slots.size()) ? this.slots.get(slotIndex).y : 0;
    }
}
