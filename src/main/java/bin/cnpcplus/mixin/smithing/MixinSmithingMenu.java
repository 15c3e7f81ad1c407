/*
 * Replaces the smithing menu's result logic so that custom smithing recipes are offered and taken
 * only when their availability allows the player. The rewritten createResult clears the selection
 * and the result, then walks the recipe manager's matches for the three input slots. It skips
 * unavailable custom recipes and takes the first match whose assembled item is enabled. mayPickup
 * refuses the result when the selected custom recipe rejects the player picking it up, and
 * refreshRecipes reloads the recipe list and recomputes the result.
 */
package bin.cnpcplus.mixin.smithing;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.smithing.CustomSmithingRecipe;
import top.symebex.smithing.SmithingMenuAccess;

@Mixin(value = SmithingMenu.class, remap = false)
public abstract class MixinSmithingMenu extends ItemCombinerMenu implements SmithingMenuAccess {
    @Shadow
    @Final
    private Level level;

    @Final
    @Mutable
    @Shadow
    private List<RecipeHolder<SmithingRecipe>> recipes;

    @Shadow
    private RecipeHolder<SmithingRecipe> selectedRecipe;

    protected MixinSmithingMenu(MenuType<?> type, int containerId, Inventory inventory,
                                ContainerLevelAccess access) {
        super(type, containerId, inventory, access);
    }

    @Shadow
    public abstract void createResult();

    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$availableResult(CallbackInfo ci) {
        SmithingRecipeInput input = new SmithingRecipeInput(
            this.inputSlots.getItem(0), this.inputSlots.getItem(1), this.inputSlots.getItem(2));
        // Clearing first means that when nothing matches, the menu ends with an empty result and
        // no selected recipe.
        this.selectedRecipe = null;
        this.resultSlots.setItem(0, ItemStack.EMPTY);
        for (RecipeHolder<SmithingRecipe> holder : this.level.getRecipeManager()
                .getRecipesFor(RecipeType.SMITHING, input, this.level)) {
            // An unavailable custom recipe is skipped rather than ending the search, so a later
            // match can still fill the result.
            if (holder.value() instanceof CustomSmithingRecipe custom
                    && !RecipeAvailability.allows(custom.availability, this.player)) {
                continue;
            }
            ItemStack result = holder.value().assemble(input, this.level.registryAccess());
            // Only the first match with an enabled item is used; break stops a later match from
            // overwriting it.
            if (result.isItemEnabled(this.level.enabledFeatures())) {
                this.selectedRecipe = holder;
                this.resultSlots.setRecipeUsed(holder);
                this.resultSlots.setItem(0, result);
                break;
            }
        }
        // Always cancelled, so the vanilla body never runs and this loop is the whole computation.
        ci.cancel();
    }

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$availablePickup(Player player, boolean hasResult,
                                          CallbackInfoReturnable<Boolean> result) {
        // Checks the player passed to mayPickup, not the menu's player; if the recipe is not
        // custom or is allowed, vanilla decides.
        if (this.selectedRecipe != null && this.selectedRecipe.value() instanceof CustomSmithingRecipe custom
                && !RecipeAvailability.allows(custom.availability, player)) {
            result.setReturnValue(false);
        }
    }

    @Override
    public void symebex$refreshRecipes() {
        // @Mutable lets the final recipes field be reassigned; the following createResult call
        // goes through the injected version above.
        this.recipes = this.level.getRecipeManager().getAllRecipesFor(RecipeType.SMITHING);
        this.selectedRecipe = null;
        this.createResult();
    }
}
