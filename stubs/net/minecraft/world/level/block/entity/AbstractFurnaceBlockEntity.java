// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only what this project uses.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.RecipeCraftingHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds input, fuel and result slots and four counters that a menu reads through dataAccess. Each
 * server tick burns fuel, advances cooking while the recipe's result still fits, moves the result
 * out on completion and switches the block's LIT flag when burning starts or stops. Calling
 * setItem on the input slot restarts the cook time.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, RecipeCraftingHolder {
    protected static final int SLOT_INPUT = 0;
    protected static final int SLOT_FUEL = 1;
    protected static final int SLOT_RESULT = 2;
    public static final int DATA_LIT_TIME = 0;
    public static final int DATA_LIT_DURATION = 1;
    public static final int DATA_COOKING_PROGRESS = 2;
    public static final int DATA_COOKING_TOTAL_TIME = 3;
    public static final int NUM_DATA_VALUES = 4;
    public static final int BURN_TIME_STANDARD = 200;
    private static final int[] SLOTS_FOR_UP = new int[]{0};
    private static final int[] SLOTS_FOR_DOWN = new int[]{2, 1};
    private static final int[] SLOTS_FOR_SIDES = new int[]{1};
    private static Map<Item, Integer> fuelCache;

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTime;
                case 1 -> litDuration;
                case 2 -> cookingProgress;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                case 3 -> cookingTotalTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return NUM_DATA_VALUES;
        }
    };
    private final Object2IntOpenHashMap<ResourceLocation> recipesUsed = new Object2IntOpenHashMap<>();
    private final RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.quickCheck = RecipeManager.createCheck(recipeType);
        this.recipeType = recipeType;
    }

    // Burn times in ticks; a plain version of the vanilla fuel list.
    public static Map<Item, Integer> getFuel() {
        // Only these 19 items count as fuel in this stub, with fixed burn times; Minecraft accepts
        // many more, such as every plank and log type.
        if (fuelCache == null) {
            Map<Item, Integer> map = new HashMap<>();
            map.put(Items.LAVA_BUCKET, 20000);
            map.put(Items.COAL, 1600);
            map.put(Items.CHARCOAL, 1600);
            map.put(Items.BLAZE_ROD, 2400);
            map.put(Items.OAK_PLANKS, 300);
            map.put(Items.SPRUCE_PLANKS, 300);
            map.put(Items.BIRCH_PLANKS, 300);
            map.put(Items.OAK_LOG, 300);
            map.put(Items.SPRUCE_LOG, 300);
            map.put(Items.BIRCH_LOG, 300);
            map.put(Items.STICK, 100);
            map.put(Items.CRAFTING_TABLE, 300);
            map.put(Items.BOOKSHELF, 300);
            map.put(Items.WOODEN_SWORD, 200);
            map.put(Items.WOODEN_PICKAXE, 200);
            map.put(Items.WOODEN_AXE, 200);
            map.put(Items.WOODEN_SHOVEL, 200);
            map.put(Items.WOODEN_HOE, 200);
            map.put(Items.DRIED_KELP, 4000);
            fuelCache = map;
        }
        return fuelCache;
    }

    private boolean isLit() {
        return litTime > 0;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = getBurnDuration(items.get(SLOT_FUEL));
        CompoundTag used = tag.getCompound("RecipesUsed");
        recipesUsed.clear();
        for (String key : used.getAllKeys()) recipesUsed.put(ResourceLocation.parse(key), used.getInt(key));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        ContainerHelper.saveAllItems(tag, items, registries);
        CompoundTag used = new CompoundTag();
        recipesUsed.forEach((id, count) -> used.putInt(id.toString(), count));
        tag.put("RecipesUsed", used);
    }

    // Burns fuel, cooks the input into the result slot, and keeps the block's lit flag in step.
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTime--;
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        ItemStack input = furnace.items.get(SLOT_INPUT);
        boolean hasInput = !input.isEmpty();
        boolean hasFuel = !fuel.isEmpty();
        if (furnace.isLit() || hasFuel && hasInput) {
            RecipeHolder<?> recipe = hasInput ? furnace.quickCheck.getRecipeFor(new SingleRecipeInput(input), level).orElse(null) : null;
            int maxStack = furnace.getMaxStackSize();
            if (!furnace.isLit() && canBurn(level.registryAccess(), recipe, furnace.items, maxStack, furnace)) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    if (fuel.getItem().hasCraftingRemainingItem()) {
                        furnace.items.set(SLOT_FUEL, new ItemStack(fuel.getItem().getCraftingRemainingItem()));
                    } else if (hasFuel) {
                        fuel.shrink(1);
                        if (fuel.isEmpty()) furnace.items.set(SLOT_FUEL, ItemStack.EMPTY);
                    }
                }
            }
            if (furnace.isLit() && canBurn(level.registryAccess(), recipe, furnace.items, maxStack, furnace)) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress == furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.cookingTotalTime = getTotalCookTime(level, furnace);
                    if (burn(level.registryAccess(), recipe, furnace.items, maxStack, furnace)) furnace.setRecipeUsed(recipe);
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (!furnace.isLit() && furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, Math.min(furnace.cookingProgress - 2, furnace.cookingTotalTime));
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            if (state.hasProperty(AbstractFurnaceBlock.LIT)) {
                state = state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit());
                level.setBlock(pos, state, 3);
            }
        }
        if (changed) setChanged(level, pos, state);
    }

    @SuppressWarnings("unchecked")
    private static boolean canBurn(RegistryAccess registries, RecipeHolder<?> recipe, NonNullList<ItemStack> items, int maxStackSize,
                                   AbstractFurnaceBlockEntity furnace) {
        if (items.get(SLOT_INPUT).isEmpty() || recipe == null) return false;
        ItemStack result = ((Recipe<SingleRecipeInput>) recipe.value()).assemble(new SingleRecipeInput(furnace.getItem(SLOT_INPUT)), registries);
        if (result.isEmpty()) return false;
        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, result)) return false;
        int total = output.getCount() + result.getCount();
        return total <= maxStackSize && total <= output.getMaxStackSize() || total <= result.getMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    private static boolean burn(RegistryAccess registries, RecipeHolder<?> recipe, NonNullList<ItemStack> items, int maxStackSize,
                                AbstractFurnaceBlockEntity furnace) {
        if (recipe == null || !canBurn(registries, recipe, items, maxStackSize, furnace)) return false;
        ItemStack input = items.get(SLOT_INPUT);
        ItemStack result = ((Recipe<SingleRecipeInput>) recipe.value()).assemble(new SingleRecipeInput(furnace.getItem(SLOT_INPUT)), registries);
        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) items.set(SLOT_RESULT, result.copy());
        else if (ItemStack.isSameItemSameComponents(output, result)) output.grow(result.getCount());
        // Unlike Minecraft, smelting a wet sponge does not turn a bucket in the fuel slot into a
        // water bucket.
        input.shrink(1);
        return true;
    }

    protected int getBurnDuration(ItemStack fuel) {
        return fuel.isEmpty() ? 0 : getFuel().getOrDefault(fuel.getItem(), 0);
    }

    private static int getTotalCookTime(Level level, AbstractFurnaceBlockEntity furnace) {
        SingleRecipeInput input = new SingleRecipeInput(furnace.getItem(SLOT_INPUT));
        return furnace.quickCheck.getRecipeFor(input, level).map(holder -> holder.value().getCookingTime()).orElse(BURN_TIME_STANDARD);
    }

    public static boolean isFuel(ItemStack stack) {
        return getFuel().containsKey(stack.getItem());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (side == Direction.DOWN) return SLOTS_FOR_DOWN;
        return side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN || slot != SLOT_FUEL || stack.is(Items.WATER_BUCKET) || stack.is(Items.BUCKET);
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

    // A new or different input restarts the cooking.
    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (slot == SLOT_INPUT && !same && level != null) {
            cookingTotalTime = getTotalCookTime(level, this);
            cookingProgress = 0;
            setChanged();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        if (slot != SLOT_FUEL) return true;
        ItemStack fuel = items.get(SLOT_FUEL);
        return getBurnDuration(stack) > 0 || stack.is(Items.BUCKET) && !fuel.is(Items.BUCKET);
    }

    @Override
    public void setRecipeUsed(RecipeHolder<?> recipe) {
        if (recipe != null) recipesUsed.addTo(recipe.id(), 1);
    }

    @Override
    public RecipeHolder<?> getRecipeUsed() {
        return null;
    }

    @Override
    public void awardUsedRecipes(Player player, List<ItemStack> items) {
    }

    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        // Unlike Minecraft, the player is not given the recipes here and no experience is dropped.
        getRecipesToAwardAndPopExperience(player.serverLevel(), player.position());
        recipesUsed.clear();
    }

    public List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel level, Vec3 pos) {
        List<RecipeHolder<?>> list = new ArrayList<>();
        // Minecraft also spawns experience orbs for each used recipe here; this stub only collects
        // the recipes.
        for (var entry : recipesUsed.object2IntEntrySet()) {
            level.getRecipeManager().byKey(entry.getKey()).ifPresent(list::add);
        }
        return list;
    }
}
