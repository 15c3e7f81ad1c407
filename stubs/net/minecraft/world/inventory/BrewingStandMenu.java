// Stand-in for Minecraft's BrewingStandMenu: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;

// Bottles 0-2, ingredient 3, fuel 4, then the player's inventory.
public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;
    private final Slot ingredientSlot;

    public BrewingStandMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(2));
    }

    public BrewingStandMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        PotionBrewing brewing = inventory.player.level().potionBrewing();
        checkContainerSize(container, 5);
        checkContainerDataCount(data, 2);
        this.brewingStand = container;
        this.brewingStandData = data;
        addSlot(new PotionSlot(brewing, container, 0, 56, 51));
        addSlot(new PotionSlot(brewing, container, 1, 79, 58));
        addSlot(new PotionSlot(brewing, container, 2, 102, 51));
        this.ingredientSlot = addSlot(new IngredientsSlot(brewing, container, 3, 79, 17));
        addSlot(new FuelSlot(container, 4, 17, 17));
        addDataSlots(data);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) {
        return brewingStand.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            if ((index < 0 || index > 2) && index != 3 && index != 4) {
                if (FuelSlot.mayPlaceItem(result)) {
                    if (moveItemStackTo(stack, 4, 5, false) || ingredientSlot.mayPlace(stack) && !moveItemStackTo(stack, 3, 4, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (ingredientSlot.mayPlace(stack)) {
                    if (!moveItemStackTo(stack, 3, 4, false)) return ItemStack.EMPTY;
                } else if (PotionSlot.mayPlaceItem(player.level().potionBrewing(), result)) {
                    if (!moveItemStackTo(stack, 0, 3, false)) return ItemStack.EMPTY;
                } else if (index >= 5 && index < 32) {
                    if (!moveItemStackTo(stack, 32, 41, false)) return ItemStack.EMPTY;
                } else if (index >= 32 && index < 41) {
                    if (!moveItemStackTo(stack, 5, 32, false)) return ItemStack.EMPTY;
                } else if (!moveItemStackTo(stack, 5, 41, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!moveItemStackTo(stack, 5, 41, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, result);
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, result);
        }
        return result;
    }

    public int getFuel() {
        return brewingStandData.get(1);
    }

    public int getBrewingTicks() {
        return brewingStandData.get(0);
    }

    static class FuelSlot extends Slot {
        public FuelSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return mayPlaceItem(stack);
        }

        public static boolean mayPlaceItem(ItemStack stack) {
            return stack.is(Items.BLAZE_POWDER);
        }
    }

    static class IngredientsSlot extends Slot {
        private final PotionBrewing potionBrewing;

        public IngredientsSlot(PotionBrewing potionBrewing, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.potionBrewing = potionBrewing;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return potionBrewing.isIngredient(stack);
        }
    }

    static class PotionSlot extends Slot {
        private final PotionBrewing potionBrewing;

        public PotionSlot(PotionBrewing potionBrewing, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.potionBrewing = potionBrewing;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return mayPlaceItem(potionBrewing, stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // In this stub, taking a bottle only runs the base Slot behaviour, whereas Minecraft
            // also fires the brewed-potion advancement trigger for server players.
            super.onTake(player, stack);
        }

        public static boolean mayPlaceItem(PotionBrewing potionBrewing, ItemStack stack) {
            return potionBrewing.isContainer(stack) || stack.is(Items.GLASS_BOTTLE);
        }
    }
}
