// Stand-in for Minecraft's ItemCombinerMenu: only what this project uses.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// Input slots, one result slot, then the player's inventory; the result follows the inputs.
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    private static final int INVENTORY_SLOTS_PER_ROW = 9;
    private static final int INVENTORY_SLOTS_PER_COLUMN = 3;
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    private final List<Integer> inputSlotIndexes;
    protected final ResultContainer resultSlots = new ResultContainer();
    private final int resultSlotIndex;

    public ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        ItemCombinerMenuSlotDefinition definition = createInputSlotDefinitions();
        this.inputSlots = createContainer(definition.getNumOfInputSlots());
        this.inputSlotIndexes = definition.getInputSlotIndexes();
        this.resultSlotIndex = definition.getResultSlotIndex();
        createInputSlots(definition);
        createResultSlot(definition);
        createInventorySlots(inventory);
    }

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    protected abstract boolean isValidBlock(BlockState state);

    protected abstract ItemCombinerMenuSlotDefinition createInputSlotDefinitions();

    public abstract void createResult();

    private void createInputSlots(ItemCombinerMenuSlotDefinition definition) {
        for (ItemCombinerMenuSlotDefinition.SlotDefinition slot : definition.getSlots()) {
            addSlot(new Slot(inputSlots, slot.slotIndex(), slot.x(), slot.y()) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return slot.mayPlace().test(stack);
                }
            });
        }
    }

    private void createResultSlot(ItemCombinerMenuSlotDefinition definition) {
        ItemCombinerMenuSlotDefinition.SlotDefinition result = definition.getResultSlot();
        addSlot(new Slot(resultSlots, result.slotIndex(), result.x(), result.y()) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return ItemCombinerMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
            }
        });
    }

    private void createInventorySlots(Inventory inventory) {
        for (int row = 0; row < INVENTORY_SLOTS_PER_COLUMN; row++) {
            for (int col = 0; col < INVENTORY_SLOTS_PER_ROW; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < INVENTORY_SLOTS_PER_ROW; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    private SimpleContainer createContainer(int size) {
        return new SimpleContainer(size) {
            @Override
            public void setChanged() {
                super.setChanged();
                ItemCombinerMenu.this.slotsChanged(this);
            }
        };
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos)) && player.canInteractWithBlock(pos, 4.0), true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            int inventoryStart = getInventorySlotStart();
            int useRowEnd = getUseRowEnd();
            if (index == getResultSlot()) {
                if (!moveItemStackTo(stack, inventoryStart, useRowEnd, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, result);
            } else if (inputSlotIndexes.contains(index)) {
                if (!moveItemStackTo(stack, inventoryStart, useRowEnd, false)) return ItemStack.EMPTY;
            } else if (canMoveIntoInputSlots(stack) && index >= inventoryStart && index < useRowEnd) {
                int target = getSlotToQuickMoveTo(stack);
                if (!moveItemStackTo(stack, target, getResultSlot(), false)) return ItemStack.EMPTY;
            } else if (index >= inventoryStart && index < getInventorySlotEnd()) {
                if (!moveItemStackTo(stack, getUseRowStart(), useRowEnd, false)) return ItemStack.EMPTY;
            } else if (index >= getUseRowStart() && index < useRowEnd && !moveItemStackTo(stack, inventoryStart, getInventorySlotEnd(), false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return result;
    }

    protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return true;
    }

    public int getSlotToQuickMoveTo(ItemStack stack) {
        return inputSlots.isEmpty() ? 0 : inputSlotIndexes.get(0);
    }

    public int getResultSlot() {
        return resultSlotIndex;
    }

    private int getInventorySlotStart() {
        return getResultSlot() + 1;
    }

    private int getInventorySlotEnd() {
        return getInventorySlotStart() + 27;
    }

    private int getUseRowStart() {
        return getInventorySlotEnd();
    }

    private int getUseRowEnd() {
        return getUseRowStart() + 9;
    }
}
