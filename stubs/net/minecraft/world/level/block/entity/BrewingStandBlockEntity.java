// Stand-in for Minecraft's BrewingStandBlockEntity: only what this project uses.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int INGREDIENT_SLOT = 3;
    private static final int FUEL_SLOT = 4;
    private static final int[] SLOTS_FOR_UP = new int[]{3};
    private static final int[] SLOTS_FOR_DOWN = new int[]{0, 1, 2, 3};
    private static final int[] SLOTS_FOR_SIDES = new int[]{0, 1, 2, 4};
    public static final int FUEL_USES = 20;
    public static final int DATA_BREW_TIME = 0;
    public static final int DATA_FUEL_USES = 1;
    public static final int NUM_DATA_VALUES = 2;
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    int brewTime;
    private boolean[] lastPotionCount;
    private Item ingredient;
    int fuel;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> brewTime;
                case 1 -> fuel;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) brewTime = value;
            else if (index == 1) fuel = value;
        }

        @Override
        public int getCount() {
            return NUM_DATA_VALUES;
        }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.brewing");
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    // Blaze powder refuels; a brewable set counts down 400 ticks, then the bottles are mixed.
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items.get(FUEL_SLOT);
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = FUEL_USES;
            fuelStack.shrink(1);
            setChanged(level, pos, state);
        }
        boolean brewable = isBrewable(level.potionBrewing(), stand.items);
        boolean brewing = stand.brewTime > 0;
        ItemStack ingredientStack = stand.items.get(INGREDIENT_SLOT);
        if (brewing) {
            stand.brewTime--;
            boolean done = stand.brewTime == 0;
            if (done && brewable) {
                doBrew(level, pos, stand.items);
            } else if (!brewable || !ingredientStack.is(stand.ingredient)) {
                stand.brewTime = 0;
            }
            setChanged(level, pos, state);
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.ingredient = ingredientStack.getItem();
            setChanged(level, pos, state);
        }
        boolean[] bottles = stand.getPotionBits();
        if (!Arrays.equals(bottles, stand.lastPotionCount)) {
            stand.lastPotionCount = bottles;
            BlockState next = state;
            if (!(next.getBlock() instanceof BrewingStandBlock)) return;
            for (int i = 0; i < BrewingStandBlock.HAS_BOTTLE.length; i++) next = next.setValue(BrewingStandBlock.HAS_BOTTLE[i], bottles[i]);
            level.setBlock(pos, next, 2);
        }
    }

    private boolean[] getPotionBits() {
        boolean[] bits = new boolean[3];
        for (int i = 0; i < 3; i++) bits[i] = !items.get(i).isEmpty();
        return bits;
    }

    private static boolean isBrewable(PotionBrewing brewing, NonNullList<ItemStack> items) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        if (ingredient.isEmpty() || !brewing.isIngredient(ingredient)) return false;
        for (int i = 0; i < 3; i++) {
            ItemStack potion = items.get(i);
            if (!potion.isEmpty() && brewing.hasMix(potion, ingredient)) return true;
        }
        return false;
    }

    private static void doBrew(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        PotionBrewing brewing = level.potionBrewing();
        for (int i = 0; i < 3; i++) items.set(i, brewing.mix(ingredient, items.get(i)));
        // After using one ingredient, this stub puts nothing back. The game's brewing stand also
        // returns the ingredient's crafting remainder: it goes into the slot if that is now empty,
        // and is dropped otherwise.
        ingredient.shrink(1);
        level.levelEvent(1035, pos, 0);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        brewTime = tag.getShort("BrewTime");
        fuel = tag.getByte("Fuel");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BrewTime", (short) brewTime);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putByte("Fuel", (byte) fuel);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == INGREDIENT_SLOT) {
            PotionBrewing brewing = level != null ? level.potionBrewing() : PotionBrewing.EMPTY;
            return brewing.isIngredient(stack);
        }
        if (slot == FUEL_SLOT) return stack.is(Items.BLAZE_POWDER);
        return (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION) || stack.is(Items.GLASS_BOTTLE))
                && getItem(slot).isEmpty();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (side == Direction.UP) return SLOTS_FOR_UP;
        return side == Direction.DOWN ? SLOTS_FOR_DOWN : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot != INGREDIENT_SLOT || stack.is(Items.GLASS_BOTTLE);
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new BrewingStandMenu(containerId, inventory, this, dataAccess);
    }
}
