/*
 * Makes the anvil honor availability rules and zero or negative costs for recipes found by
 * AnvilCraftHandler, and reports server-side takes of those recipes as production events. Each
 * hook looks the recipe up again from input slots 0 and 1. In one onTake call the HEAD hook stores
 * the recipe id, the redirected first Container.setItem stores whether the recipe is shapeless,
 * and the RETURN hook reads both, posts the event and resets them.
 */
package top.symebex.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.anvil.AnvilCraftHandler;
import top.symebex.anvil.AnvilRecipeData;
import top.symebex.craftingview.RecipeAvailability;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;

@Mixin(AnvilMenu.class)
public abstract class MixinAnvilMenu extends ItemCombinerMenu {
    /**
     * Present only so the class can extend ItemCombinerMenu and use its player, inputSlots,
     * resultSlots and access members.
     */
    protected MixinAnvilMenu(MenuType<?> type, int id, Inventory playerInventory, ContainerLevelAccess access) {
        super(type, id, playerInventory, access);
    }

    @Unique private boolean symebex$shapelessTake;
    /**
     * Recipe id as a decimal string, or empty when no event should be posted; filled at the start
     * of onTake and cleared at its end.
     */
    @Unique private String symebex$productionRecipeId = "";

    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$clearLockedResult(CallbackInfo ci) {
        AnvilRecipeData recipe = AnvilCraftHandler.find(this.player, this.inputSlots.getItem(0), this.inputSlots.getItem(1));
        // A null recipe means the inputs are not a custom recipe, so the original createResult
        // runs; only a recipe that is found but unavailable empties the result, zeroes the cost
        // and cancels.
        if (recipe != null && !RecipeAvailability.allows(recipe.availability, this.player)) {
            this.resultSlots.setItem(0, ItemStack.EMPTY);
            ((AnvilMenu)(Object)this).setMaximumCost(0);
            ci.cancel();
        }
    }

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void symebex$allowZeroNegativeCost(Player player, boolean hasStack, CallbackInfoReturnable<Boolean> cir) {
        AnvilMenu menu = (AnvilMenu)(Object)this;
        AnvilRecipeData recipe = AnvilCraftHandler.find(player, this.inputSlots.getItem(0), this.inputSlots.getItem(1));
        // For a custom recipe this replaces the original answer: creative instabuild skips the
        // level test, and a cost of 0 or -2 is met even at level 0; with no recipe the original
        // method decides.
        if (recipe != null)
            cir.setReturnValue(hasStack && RecipeAvailability.allows(recipe.availability, player)
                    && (player.getAbilities().instabuild || player.experienceLevel >= menu.getCost()));
    }

    @Redirect(method = "onTake", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/Container;setItem(ILnet/minecraft/world/item/ItemStack;)V", ordinal = 0), require = 1)
    private void symebex$consumeLeft(Container container, int slot, ItemStack stack) {
        AnvilRecipeData recipe = AnvilCraftHandler.find(this.player, container.getItem(0), container.getItem(1));
        this.symebex$shapelessTake = recipe != null && recipe.shapeless;
        // Shapeless recipes use up one item from that slot instead of storing the stack the
        // original call passed.
        if (symebex$shapelessTake) container.getItem(slot).shrink(1);
        else container.setItem(slot, stack);
    }

    @Inject(method = "onTake", at = @At("RETURN"), require = 1)
    private void symebex$refreshAfterShapeless(Player player, ItemStack taken, CallbackInfo ci) {
        ProductionSlotAccess slot = (ProductionSlotAccess)this.getSlot(this.getResultSlot());
        ItemStack produced = slot.symebex$takeProduction(taken);
        if (!symebex$productionRecipeId.isBlank())
            ItemProductionEvents.post(player, produced, ItemProductionEvent.Source.ANVIL, this.access, "anvil", symebex$productionRecipeId);
        this.symebex$productionRecipeId = "";
        // The result is recomputed only after a shapeless take, since the remaining inputs may
        // still match.
        if (!symebex$shapelessTake) return;
        this.symebex$shapelessTake = false;
        this.createResult();
    }

    @Inject(method = "onTake", at = @At("HEAD"), require = 1)
    private void symebex$rememberAnvilRecipe(Player player, ItemStack stack, CallbackInfo ci) {
        AnvilRecipeData recipe = AnvilCraftHandler.find(player, this.inputSlots.getItem(0), this.inputSlots.getItem(1));
        // Looked up before onTake consumes any input; on the client it stays empty, so only the
        // server posts events.
        this.symebex$productionRecipeId = !player.level().isClientSide && recipe != null ? Integer.toString(recipe.id) : "";
    }
}
