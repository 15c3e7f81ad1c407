/*
 * Extends Slot with production tracking for quest events. onQuickCraft records how much a
 * shift-click actually produced. symebex$takeProduction hands out that record once, or a copy of
 * the taken stack when there is none, and then clears it. Station and recipe id fields are set and
 * cleared through ProductionSlotAccess. onTake posts an ItemProductionEvent only for server-side
 * brewing stand output slots, using the amount and recipe returned by the container's
 * BrewingProductionAccess.
 */
package top.symebex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.BrewingProductionAccess;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;

@Mixin(value = Slot.class, remap = false)
public abstract class MixinSlotProduction implements ProductionSlotAccess {
    /**
     * ItemStack.EMPTY means there is no pending quick-craft record, so takeProduction falls back
     * to the taken stack.
     */
    @Unique
    private ItemStack symebex$quickOutput = ItemStack.EMPTY;

    @Unique
    private String symebex$station = "";

    @Unique
    private String symebex$recipeId = "";

    @Inject(method = "onQuickCraft(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"), require = 1)
    private void symebex$rememberQuickOutput(ItemStack remaining, ItemStack original,
            CallbackInfo callback) {
        // Original minus remaining is what the quick craft moved: original 16 and remaining 4
        // record a copy of 12.
        symebex$quickOutput = original.copyWithCount(original.getCount() - remaining.getCount());
    }

    @Override
    public ItemStack symebex$takeProduction(ItemStack fallback) {
        // The fallback is copied so the result is a separate stack from the caller's. Resetting
        // the field afterwards makes each quick-craft record usable only once.
        ItemStack output = symebex$quickOutput.isEmpty() ? fallback.copy() : symebex$quickOutput;
        symebex$quickOutput = ItemStack.EMPTY;
        return output;
    }

    @Override
    public void symebex$rememberRecipe(String station, String recipeId) {
        // Null arguments become empty strings, so the getters never return null.
        symebex$station = station == null ? "" : station;
        symebex$recipeId = recipeId == null ? "" : recipeId;
    }

    @Override
    public String symebex$recipeStation() {
        return symebex$station;
    }

    @Override
    public String symebex$recipeId() {
        return symebex$recipeId;
    }

    @Override
    public void symebex$clearRecipe() {
        symebex$station = "";
        symebex$recipeId = "";
    }

    @Inject(method = "onTake", at = @At("TAIL"))
    private void symebex$production(Player player, ItemStack stack, CallbackInfo callback) {
        // Client-side takes and non-brewing menus return before takeProduction, so a pending
        // quick-craft record stays on this slot in those cases.
        if (player.level().isClientSide || !(player.containerMenu instanceof BrewingStandMenu)) {
            return;
        }

        ItemStack output = symebex$takeProduction(stack);
        if (output.isEmpty()) {
            return;
        }

        AbstractContainerMenu menu = player.containerMenu;
        Slot slot = (Slot) (Object) this;
        // indexOf gives -1 when the slot is not in the menu; only indices 0 to 2 are treated as
        // output slots below.
        int index = menu.slots.indexOf(slot);
        ItemProductionEvent.Source source = null;
        int amount = output.getCount();
        String station = "";
        String recipeId = "";

        if (menu instanceof BrewingStandMenu) {
            if (index >= 0 && index < 3 && slot.container instanceof BrewingProductionAccess brewing) {
                // The container reports how much of this output counts as brewed; it may be less
                // than the stack count.
                amount = brewing.symebex$takeBrewOutput(index, output);
                // The recipe is taken only when some amount was credited, and -1 marks no recipe.
                // A zero amount or a missing recipe leaves source null, so nothing is posted.
                int recipe = amount > 0 ? brewing.symebex$takeBrewRecipe(index) : -1;
                if (amount > 0 && recipe >= 0) {
                    source = ItemProductionEvent.Source.BREWING;
                    station = "brewing";
                    recipeId = Integer.toString(recipe);
                }
            }
        }
        if (source == null) {
            return;
        }

        // Uses the block entity's position when the container is one, otherwise the player's
        // position.
        BlockPos pos = slot.container instanceof BlockEntity blockEntity
                ? blockEntity.getBlockPos() : player.blockPosition();
        ProductionSlotAccess access = (ProductionSlotAccess) slot;
        ItemProductionEvents.post(player, output, source, player.level(), pos, amount,
                station, recipeId);
        // Clears this slot's stored station and recipe after posting. The locals built above, not
        // those fields, are what go into the event.
        access.symebex$clearRecipe();
    }
}
