/*
 * Lets the grindstone run custom station recipes from station 0 alongside vanilla behaviour. After
 * the constructor, the two input slots are replaced with plain slots, and the result slot is
 * replaced with one that checks recipe experience and consumes recipe inputs. createResult fills
 * the result from a matching recipe, and quickMoveStack honours the same pickup rule. The player
 * is stored at construction because createResult has no player argument.
 */
package top.symebex.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;
import top.symebex.station.StationRecipe;
import top.symebex.station.StationRecipes;

@Mixin(value = GrindstoneMenu.class, remap = false)
public abstract class MixinGrindstoneRecipes extends AbstractContainerMenu {
    @Shadow @Final private Container resultSlots;
    @Shadow @Final private Container repairSlots;
    @Shadow @Final private ContainerLevelAccess access;
    /**
     * Set at the end of the constructor; createResult checks it for null.
     */
    @Unique private Player symebex$player;

    protected MixinGrindstoneRecipes(MenuType<?> type, int id) { super(type, id); }

    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V",
            at = @At("TAIL"), require = 1)
    private void symebex$slots(int id, Inventory inventory, ContainerLevelAccess levelAccess,
                                CallbackInfo ci) {
        symebex$player = inventory.player;
        // Plain Slot instances on repairSlots keep the old positions and index, so slot lookups by
        // index still hit the same place.
        for (int i = 0; i < 2; i++) {
            Slot old = slots.get(i);
            Slot replacement = new Slot(repairSlots, i, old.x, old.y);
            replacement.index = i;
            slots.set(i, replacement);
        }
        Slot old = slots.get(2);
        Slot replacement = new Slot(resultSlots, 0, old.x, old.y) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public boolean mayPickup(Player player) {
                ItemStack[] items = {
                        repairSlots.getItem(0),
                        repairSlots.getItem(1)
                };
                // custom is true if any recipe's inputs match, whatever the player, while find may
                // still return null for this player. No custom match means vanilla pickup rules
                // apply. Otherwise the player needs a found recipe and either creative mode or
                // enough levels; && binds tighter than ||.
                boolean custom = StationRecipes.list(0, player.level().isClientSide)
                        .stream().anyMatch(r -> r.matchesInputs(items));
                StationRecipe recipe = StationRecipes.find(0, items, player);
                return !custom || recipe != null
                        && (player.getAbilities().instabuild
                        || player.experienceLevel >= recipe.experience);
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                StationRecipe recipe = StationRecipes.find(0, new ItemStack[]
                        { repairSlots.getItem(0), repairSlots.getItem(1) }, player);
                // With no usable custom recipe, taking falls back to the replaced vanilla result
                // slot.
                if (recipe == null) {
                    old.onTake(player, stack);
                    return;
                }
                if (!player.level().isClientSide) {
                    ItemStack output = ((ProductionSlotAccess) this)
                            .symebex$takeProduction(stack);
                    ItemProductionEvents.post(player, output, ItemProductionEvent.Source.GRINDSTONE,
                            access, "grindstone", Integer.toString(recipe.id));
                    if (!player.getAbilities().instabuild)
                        player.giveExperienceLevels(-recipe.experience);
                    ItemStack first = repairSlots.getItem(0).copy();
                    ItemStack second = repairSlots.getItem(1).copy();
                    // matchSlots gives the recipe input index that each slot matched, so each slot
                    // shrinks by its own input's count. Example: inputs [A×2, B×1] with slots [B,
                    // A] give matched [1, 0], so the first slot loses 1 and the second loses 2.
                    int[] matched = recipe.matchSlots(new ItemStack[] { first, second });
                    first.shrink(recipe.inputs[matched[0]].getCount());
                    second.shrink(recipe.inputs[matched[1]].getCount());
                    // The shrunken copies are written back through setItem instead of changing the
                    // stacks in place, so the container sees the change.
                    repairSlots.setItem(0, first);
                    repairSlots.setItem(1, second);
                    access.execute((level, pos) -> level.levelEvent(1042, pos, 0));
                }
            }
        };
        replacement.index = 2;
        slots.set(2, replacement);
    }

    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$result(CallbackInfo ci) {
        ItemStack[] items = { repairSlots.getItem(0), repairSlots.getItem(1) };
        // The vanilla result logic runs when the player is not yet known or no custom recipe
        // matches the inputs.
        if (symebex$player == null
                || StationRecipes.list(0, symebex$player.level().isClientSide)
                        .stream().noneMatch(r -> r.matchesInputs(items))) return;
        StationRecipe recipe = StationRecipes.find(0, items, symebex$player);
        // If a recipe matches but is unavailable to this player, the result is empty rather than
        // falling back to vanilla.
        resultSlots.setItem(0, recipe == null ? ItemStack.EMPTY : recipe.outputs[0].copy());
        broadcastChanges();
        ci.cancel();
    }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$quickTake(Player player, int slot, CallbackInfoReturnable<ItemStack> cir) {
        // Shift-clicking the result obeys mayPickup, and returning EMPTY stops vanilla from moving
        // the stack.
        if (slot == 2 && !slots.get(2).mayPickup(player)) cir.setReturnValue(ItemStack.EMPTY);
    }
}
