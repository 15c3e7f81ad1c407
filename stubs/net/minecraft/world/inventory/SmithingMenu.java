// Stand-in for Minecraft's SmithingMenu: only what this project uses.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Template 0, base 1, addition 2, result 3.
public class SmithingMenu extends ItemCombinerMenu {
    public static final int TEMPLATE_SLOT = 0;
    public static final int BASE_SLOT = 1;
    public static final int ADDITIONAL_SLOT = 2;
    public static final int RESULT_SLOT = 3;
    private final Level level;
    private RecipeHolder<SmithingRecipe> selectedRecipe;
    private final List<RecipeHolder<SmithingRecipe>> recipes;

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access);
        this.level = inventory.player.level();
        this.recipes = level.getRecipeManager().getAllRecipesFor(RecipeType.SMITHING);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition createInputSlotDefinitions() {
        return ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 8, 48, stack -> recipes.stream().anyMatch(r -> r.value().isTemplateIngredient(stack)))
                .withSlot(1, 26, 48, stack -> recipes.stream().anyMatch(r -> r.value().isBaseIngredient(stack)))
                .withSlot(2, 44, 48, stack -> recipes.stream().anyMatch(r -> r.value().isAdditionIngredient(stack)))
                .withResultSlot(3, 98, 48)
                .build();
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        return state.is(Blocks.SMITHING_TABLE);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return selectedRecipe != null && selectedRecipe.value().matches(createRecipeInput(), level);
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        stack.onCraftedBy(player.level(), player, stack.getCount());
        // As in ResultSlot, this call does nothing in these stubs because the default
        // awardUsedRecipes is empty, whereas Minecraft awards the used recipe here.
        resultSlots.awardUsedRecipes(player, getRelevantItems());
        shrinkStackInSlot(0);
        shrinkStackInSlot(1);
        shrinkStackInSlot(2);
        access.execute((level, pos) -> level.levelEvent(1044, pos, 0));
    }

    private List<ItemStack> getRelevantItems() {
        return List.of(inputSlots.getItem(0), inputSlots.getItem(1), inputSlots.getItem(2));
    }

    private SmithingRecipeInput createRecipeInput() {
        return new SmithingRecipeInput(inputSlots.getItem(0), inputSlots.getItem(1), inputSlots.getItem(2));
    }

    private void shrinkStackInSlot(int index) {
        ItemStack stack = inputSlots.getItem(index);
        if (!stack.isEmpty()) {
            stack.shrink(1);
            inputSlots.setItem(index, stack);
        }
    }

    @Override
    public void createResult() {
        SmithingRecipeInput input = createRecipeInput();
        List<RecipeHolder<SmithingRecipe>> matching = level.getRecipeManager().getRecipesFor(RecipeType.SMITHING, input, level);
        if (matching.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
        } else {
            RecipeHolder<SmithingRecipe> holder = matching.get(0);
            ItemStack result = holder.value().assemble(input, level.registryAccess());
            if (result.isItemEnabled(level.enabledFeatures())) {
                selectedRecipe = holder;
                resultSlots.setRecipeUsed(holder);
                resultSlots.setItem(0, result);
            }
        }
    }

    @Override
    public int getSlotToQuickMoveTo(ItemStack stack) {
        // This loop tests each role against every recipe, template first. Minecraft instead takes
        // the first recipe that accepts the stack in any role. So a stack that is the base of an
        // earlier recipe and the template of a later one goes to slot 1 there but to slot 0 here.
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            if (recipes.stream().anyMatch(r -> slot == 0 ? r.value().isTemplateIngredient(stack)
                    : slot == 1 ? r.value().isBaseIngredient(stack) : r.value().isAdditionIngredient(stack))) {
                return slot;
            }
        }
        return 0;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean canMoveIntoInputSlots(ItemStack stack) {
        return recipes.stream().anyMatch(r -> r.value().isTemplateIngredient(stack) || r.value().isBaseIngredient(stack)
                || r.value().isAdditionIngredient(stack));
    }
}
