/*
 * Replaces the brewing stand's server tick whenever a station 1 recipe matches slots 0 to 3 or a
 * custom brew is still recorded, and keeps per-slot output records for quest tracking. Each tick
 * looks the recipe up again with the stand's operator. A change of recipe restarts the timer, fuel
 * comes from slot 4, and completion overwrites all three bottle slots under one new batch number.
 * Outputs, recipe ids and batches persist in NBT, and takeBrewOutput and takeBrewRecipe consume
 * them.
 */
package top.symebex.mixin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.quest.BrewingProductionAccess;
import top.symebex.quest.QuestCraft;
import top.symebex.station.StationOperator;
import top.symebex.station.StationRecipe;
import top.symebex.station.StationRecipes;

@Mixin(value = BrewingStandBlockEntity.class, remap = false)
public class MixinBrewingRecipes implements BrewingProductionAccess {
    @Shadow
    private NonNullList<ItemStack> items;
    @Shadow
    int brewTime;
    @Shadow
    int fuel;

    /**
     * Id of the custom recipe being brewed, or -1 when none. While it is -1 and nothing custom
     * matches, the vanilla tick runs.
     */
    @Unique
    private int symebex$recipe = -1;
    /**
     * Copies of what the last custom brew put into each bottle slot. takeBrewOutput reduces them
     * as matching items are taken out.
     */
    @Unique
    private ItemStack[] symebex$produced = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    /**
     * Recipe id of the last custom output in each bottle slot, or -1 when there is none.
     */
    @Unique
    private int[] symebex$producedRecipes = {-1, -1, -1};
    /**
     * Batch number of each slot's output. All three slots of one completed brew share it, and -1
     * means none.
     */
    @Unique
    private long[] symebex$producedBatches = {-1L, -1L, -1L};
    /**
     * Incremented before it is assigned, so the first completed brew is batch 1. Loading older
     * data can also advance it.
     */
    @Unique
    private long symebex$brewBatchCounter;

    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$tick(Level level, BlockPos pos, BlockState state,
                                      BrewingStandBlockEntity block, CallbackInfo ci) {
        MixinBrewingRecipes self = (MixinBrewingRecipes) (Object) block;
        ItemStack[] in = {self.items.get(0), self.items.get(1), self.items.get(2), self.items.get(3)};
        boolean custom = StationRecipes.hasMatch(1, in);
        // Returning here leaves vanilla in control. A custom brew that is still recorded keeps
        // this path, so it can be reset below once its inputs no longer match.
        if (!custom && self.symebex$recipe == -1) return;

        // find also takes the stand's operator, so it can return null after hasMatch succeeded. A
        // null result stops the brew and resets its timer.
        StationRecipe recipe = StationRecipes.find(1, in, StationOperator.player(block));
        if (recipe == null) {
            self.brewTime = 0;
            self.symebex$recipe = -1;
        } else {
            // One blaze powder gives 20 fuel, but only when fuel has run out.
            if (self.fuel <= 0 && self.items.get(4).is(Items.BLAZE_POWDER)) {
                self.items.get(4).shrink(1);
                self.fuel = 20;
            }
            // A different recipe, for example after swapping the ingredient mid-brew, restarts the
            // countdown from zero.
            if (self.symebex$recipe != recipe.id) {
                self.brewTime = 0;
                self.symebex$recipe = recipe.id;
            }
            // A positive brewTime counts down, and reaching 0 completes the brew. With recipe.time
            // 400, completion comes 400 ticks after the tick that started it.
            if (self.brewTime > 0) {
                if (--self.brewTime == 0) {
                    // slots[i] indexes recipe.outputs, choosing the result that bottle slot i
                    // receives.
                    int[] slots = recipe.matchSlots(in);
                    long batch = ++self.symebex$brewBatchCounter;
                    // Every bottle slot is overwritten, whatever it held before. Each slot records
                    // an output copy, the recipe id and the shared batch.
                    for (int i = 0; i < 3; i++) {
                        ItemStack output = recipe.outputs[slots[i]].copy();
                        self.items.set(i, output);
                        self.symebex$produced[i] = output.copy();
                        self.symebex$producedRecipes[i] = recipe.id;
                        self.symebex$producedBatches[i] = batch;
                    }
                    // Consumes as many ingredients as the recipe's position 3 input requires.
                    self.items.get(3).shrink(recipe.inputs[3].getCount());
                    // Clearing the recipe means the next tick goes back to vanilla unless the new
                    // contents match again.
                    self.symebex$recipe = -1;
                    level.levelEvent(1035, pos, 0);
                }
            } else if (self.fuel > 0) {
                self.fuel--;
                self.brewTime = recipe.time;
            }
        }

        // Sets the three bottle properties of the block state to match slot contents. It writes
        // only when the state changed, and flag 2 sends the update to clients.
        if (state.getBlock() instanceof BrewingStandBlock) {
            BlockState next = state;
            for (int i = 0; i < 3; i++)
                next = next.setValue(BrewingStandBlock.HAS_BOTTLE[i], !self.items.get(i).isEmpty());
            if (next != state) level.setBlock(pos, next, 2);
        }
        block.setChanged();
        // Cancelling skips the vanilla tick entirely whenever this path was taken.
        ci.cancel();
    }

    @Inject(method = "canPlaceItem", at = @At("RETURN"), cancellable = true, require = 1)
    private void symebex$accept(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Slots 0 to 3 also accept whatever station 1 allows at that position. Slot 4, the fuel
        // slot, keeps the vanilla rule.
        if (slot < 4 && StationRecipes.accepts(1, slot, stack, false)) cir.setReturnValue(true);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), require = 1)
    private void symebex$load(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // When the key is missing, no custom brew is recorded, and brewTime keeps the value
        // vanilla loaded.
        symebex$recipe = tag.contains("SymeBexBrewRecipe") ? tag.getInt("SymeBexBrewRecipe") : -1;
        if (symebex$recipe >= 0) brewTime = tag.getInt("SymeBexBrewTime");
        // A missing counter reads as 0.
        symebex$brewBatchCounter = tag.getLong("SymeBexBrewBatchCounter");
        Map<Integer, Long> legacyBatches = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            // A missing output tag reads as an empty compound, which parses to an empty stack.
            symebex$produced[i] = ItemStack.parseOptional(registries, tag.getCompound("SymeBexBrewOutput" + i));
            symebex$producedRecipes[i] = tag.contains("SymeBexBrewOutputRecipe" + i)
                    ? tag.getInt("SymeBexBrewOutputRecipe" + i) : -1;
            String batchKey = "SymeBexBrewOutputBatch" + i;
            // Tags without batch keys get one new batch per recipe id. For example, with ids 5, 5,
            // -1 and a loaded counter of 3, slots 0 and 1 get batch 4 and slot 2 gets -1.
            symebex$producedBatches[i] = tag.contains(batchKey) ? tag.getLong(batchKey)
                    : symebex$producedRecipes[i] < 0 ? -1L
                    : legacyBatches.computeIfAbsent(symebex$producedRecipes[i],
                    ignored -> ++symebex$brewBatchCounter);
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"), require = 1)
    private void symebex$save(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Every key is written, so later loads find the batch keys and skip the per-recipe
        // derivation above.
        tag.putInt("SymeBexBrewRecipe", symebex$recipe);
        tag.putInt("SymeBexBrewTime", brewTime);
        tag.putLong("SymeBexBrewBatchCounter", symebex$brewBatchCounter);
        for (int i = 0; i < 3; i++) {
            tag.put("SymeBexBrewOutput" + i, symebex$produced[i].saveOptional(registries));
            tag.putInt("SymeBexBrewOutputRecipe" + i, symebex$producedRecipes[i]);
            tag.putLong("SymeBexBrewOutputBatch" + i, symebex$producedBatches[i]);
        }
    }

    @Override
    public int symebex$takeBrewOutput(int slot, ItemStack stack) {
        if (slot < 0 || slot >= symebex$produced.length || stack.isEmpty()) return 0;
        ItemStack produced = symebex$produced[slot];
        if (produced.isEmpty() || !ItemStack.isSameItemSameComponents(produced, stack)) return 0;
        int count = Math.min(stack.getCount(), produced.getCount());
        // Shrinks the stored copy in place. An emptied entry is then replaced by the EMPTY
        // constant.
        produced.shrink(count);
        if (produced.isEmpty()) symebex$produced[slot] = ItemStack.EMPTY;
        ((BrewingStandBlockEntity) (Object) this).setChanged();
        return count;
    }

    @Override
    public int symebex$takeBrewRecipe(int slot) {
        if (slot < 0 || slot >= symebex$produced.length) return -1;
        int recipe = QuestCraft.takeBrewRecipe(
                symebex$producedRecipes, symebex$producedBatches, slot,
                symebex$produced[slot].isEmpty());
        if (recipe >= 0) ((BrewingStandBlockEntity) (Object) this).setChanged();
        return recipe;
    }
}
