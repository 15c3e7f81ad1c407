// Stand-in for Minecraft's ResultSlot: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

// Taking the result consumes one of each grid item and leaves the recipe's remainders.
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override
    protected void onSwapCraft(int numItemsCrafted) {
        removeCount += numItemsCrafted;
    }

    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        if (removeCount > 0) stack.onCraftedBy(player.level(), player, removeCount);
        // In these stubs, RecipeCraftingHolder's default awardUsedRecipes has an empty body and
        // ResultContainer does not override it, so nothing is unlocked or recorded here.
        // Minecraft's default triggers the crafted-recipe criterion and awards the used recipe to
        // the player.
        if (container instanceof RecipeCraftingHolder holder) holder.awardUsedRecipes(player, craftSlots.getItems());
        removeCount = 0;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        int left = positioned.left();
        int top = positioned.top();
        NonNullList<ItemStack> remaining = player.level().getRecipeManager().getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = x + left + (y + top) * craftSlots.getWidth();
                ItemStack inGrid = craftSlots.getItem(slot);
                ItemStack rest = remaining.get(x + y * input.width());
                if (!inGrid.isEmpty()) {
                    craftSlots.removeItem(slot, 1);
                    inGrid = craftSlots.getItem(slot);
                }
                if (!rest.isEmpty()) {
                    if (inGrid.isEmpty()) {
                        craftSlots.setItem(slot, rest);
                    } else if (ItemStack.isSameItemSameComponents(inGrid, rest)) {
                        rest.grow(inGrid.getCount());
                        craftSlots.setItem(slot, rest);
                    } else if (!player.getInventory().add(rest)) {
                        player.drop(rest, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean isFake() {
        return true;
    }
}
