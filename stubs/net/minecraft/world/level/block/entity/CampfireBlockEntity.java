// Stand-in for Minecraft's CampfireBlockEntity: only what this project uses.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Clearable;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class CampfireBlockEntity extends BlockEntity implements Clearable {
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    private final int[] cookingProgress = new int[4];
    private final int[] cookingTime = new int[4];
    private final RecipeManager.CachedCheck<SingleRecipeInput, CampfireCookingRecipe> quickCheck =
            RecipeManager.createCheck(RecipeType.CAMPFIRE_COOKING);

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CAMPFIRE, pos, state);
    }

    // Each slot cooks for its own time, then drops the recipe's result (or the input when none matches).
    public static void cookTick(Level level, BlockPos pos, BlockState state, CampfireBlockEntity campfire) {
        boolean changed = false;
        for (int i = 0; i < campfire.items.size(); i++) {
            ItemStack input = campfire.items.get(i);
            if (input.isEmpty()) continue;
            changed = true;
            campfire.cookingProgress[i]++;
            if (campfire.cookingProgress[i] >= campfire.cookingTime[i]) {
                SingleRecipeInput recipeInput = new SingleRecipeInput(input);
                ItemStack result = campfire.quickCheck.getRecipeFor(recipeInput, level)
                        .map(holder -> holder.value().assemble(recipeInput, level.registryAccess()))
                        .orElse(input);
                if (result.isItemEnabled(level.enabledFeatures())) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), result);
                    campfire.items.set(i, ItemStack.EMPTY);
                    level.sendBlockUpdated(pos, state, state, 3);
                    level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(state));
                }
            }
        }
        if (changed) setChanged(level, pos, state);
    }

    public static void cooldownTick(Level level, BlockPos pos, BlockState state, CampfireBlockEntity campfire) {
        boolean changed = false;
        for (int i = 0; i < campfire.items.size(); i++) {
            if (campfire.cookingProgress[i] > 0) {
                changed = true;
                campfire.cookingProgress[i] = Math.max(0, Math.min(campfire.cookingProgress[i] - 2, campfire.cookingTime[i]));
            }
        }
        if (changed) setChanged(level, pos, state);
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        if (tag.contains("CookingTimes", 11)) {
            int[] saved = tag.getIntArray("CookingTimes");
            System.arraycopy(saved, 0, cookingProgress, 0, Math.min(cookingTime.length, saved.length));
        }
        if (tag.contains("CookingTotalTimes", 11)) {
            int[] saved = tag.getIntArray("CookingTotalTimes");
            System.arraycopy(saved, 0, cookingTime, 0, Math.min(cookingTime.length, saved.length));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, true, registries);
        tag.putIntArray("CookingTimes", cookingProgress);
        tag.putIntArray("CookingTotalTimes", cookingTime);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, items, true, registries);
        return tag;
    }

    public Optional<RecipeHolder<CampfireCookingRecipe>> getCookableRecipe(ItemStack stack) {
        return items.stream().noneMatch(ItemStack::isEmpty) || level == null
                ? Optional.empty() : quickCheck.getRecipeFor(new SingleRecipeInput(stack), level);
    }

    // Puts one of the food on the first free spot.
    public boolean placeFood(LivingEntity entity, ItemStack food, int cookTime) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                cookingTime[i] = cookTime;
                cookingProgress[i] = 0;
                items.set(i, food.consumeAndReturn(1, entity));
                level.gameEvent(GameEvent.BLOCK_CHANGE, getBlockPos(), GameEvent.Context.of(entity, getBlockState()));
                markUpdated();
                return true;
            }
        }
        return false;
    }

    private void markUpdated() {
        setChanged();
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
    }

    public void dowse() {
        if (level != null) markUpdated();
    }
}
