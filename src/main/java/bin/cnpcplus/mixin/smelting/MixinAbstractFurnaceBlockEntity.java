/*
 * Extends the furnace block entity with custom smelting rules. On the server, each call that sets
 * the recipe used appends a batch record to the block entity's persistent data. The record holds
 * the recipe id, the result count and a snapshot of the output slot, and the records are then
 * trimmed so they never hold more than the slot. canBurn is refused for custom recipes whose
 * availability rejects the station operator. The fuel slot accepts any non-empty stack. Burn time
 * comes from SmeltingFuelRules when it gives one, and the recipe type is exposed to it through
 * FurnaceTypeAccess.
 */
package bin.cnpcplus.mixin.smelting;

import bin.cnpcplus.smelting.SmeltingFuelRules;
import bin.cnpcplus.smelting.SmeltingRecipeParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.station.StationOperator;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class MixinAbstractFurnaceBlockEntity implements SmeltingFuelRules.FurnaceTypeAccess {
    @Shadow(remap = false)
    private RecipeType<?> recipeType;

    @Override
    public RecipeType<?> symebex$getRecipeType() {
        return recipeType;
    }

    @Inject(method = "setRecipeUsed", at = @At("TAIL"), remap = false, require = 1)
    private void symebex$recordOutput(RecipeHolder<?> recipe, CallbackInfo ci) {
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) (Object) this;
        // Null recipes, entities without a level and the client side are skipped, so only the
        // server copy keeps records.
        if (recipe == null || furnace.getLevel() == null || furnace.getLevel().isClientSide) {
            return;
        }
        int count = recipe.value().getResultItem(furnace.getLevel().registryAccess()).getCount();
        // A recipe whose result count is zero or less would add a record with no items, so none is
        // added.
        if (count <= 0) return;
        CompoundTag data = furnace.getPersistentData();
        // 10 = compound tag type
        ListTag outputs = data.getList("SymeBexFurnaceOutputs", 10);
        CompoundTag entry = new CompoundTag();
        entry.putString("Recipe", recipe.id().toString());
        entry.putInt("Count", count);
        // Slot 2 is the furnace result slot; its whole stack is saved, not just this batch.
        entry.put("Output", furnace.getItem(2).save(furnace.getLevel().registryAccess()));
        outputs.add(entry);
        // Trim recorded batches, newest first, so their counts never exceed the output slot
        int remaining = 0;
        // Walks from newest to oldest and gives each record what the slot still covers. With a
        // slot of 10 and records A:8, B:4, C:3 (oldest first), C keeps 3, B keeps 4 and A is cut
        // to 3. With a slot of 5, C keeps 3, B keeps 2 and A drops to 0 and is removed. Removing
        // at i during a descending loop never shifts an index still to be visited.
        for (int i = outputs.size() - 1; i >= 0; i--) {
            CompoundTag output = outputs.getCompound(i);
            int slotCount = Math.min(output.getInt("Count"), Math.max(0, furnace.getItem(2).getCount() - remaining));
            remaining += slotCount;
            if (slotCount == 0) {
                outputs.remove(i);
            } else {
                output.putInt("Count", slotCount);
            }
        }
        // Putting the list back stores it even when getList handed back a list not yet held by the
        // tag.
        data.put("SymeBexFurnaceOutputs", outputs);
    }

    @Inject(method = "canBurn", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void symebex$availability(RegistryAccess registries, RecipeHolder<?> recipe,
                                              NonNullList<ItemStack> items, int outputLimit,
                                              AbstractFurnaceBlockEntity furnace,
                                              CallbackInfoReturnable<Boolean> result) {
        // The furnace here is the static method's owning entity; only custom recipes whose
        // availability rejects StationOperator.player(furnace) are refused, and every other recipe
        // goes on to the vanilla check.
        if (recipe != null && recipe.value() instanceof SmeltingRecipeParser.CustomRecipe custom
                && !RecipeAvailability.allows(custom.availability, StationOperator.player(furnace))) {
            result.setReturnValue(false);
        }
    }

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void symebex$allowAnyFuelSlot(int index, ItemStack stack, CallbackInfoReturnable<Boolean> result) {
        // Index 1 is the fuel slot; any non-empty stack is accepted there without the vanilla fuel
        // test, while empty stacks and other slots fall through to vanilla.
        if (index == 1 && stack != null && !stack.isEmpty()) {
            result.setReturnValue(true);
        }
    }

    @Inject(method = "getBurnDuration", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void symebex$customFuelBurnTime(ItemStack stack, CallbackInfoReturnable<Integer> result) {
        Integer configured = SmeltingFuelRules.customBurnTime((AbstractFurnaceBlockEntity) (Object) this, stack, false);
        // A null result means no configured rule, so the vanilla burn duration stands.
        if (configured != null) {
            result.setReturnValue(configured);
        }
    }
}
