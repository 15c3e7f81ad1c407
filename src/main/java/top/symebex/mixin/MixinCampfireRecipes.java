/*
 * Lets custom station recipes of kind 2 cook on a campfire next to vanilla campfire recipes, by
 * taking over the campfire's cook tick. placeFood records, for the slot the food will fill, the
 * placing player's UUID and the matched recipe id in two 4-slot arrays. These arrays line up by
 * index with items, cookingProgress and cookingTime. cookTick reads them each tick, advances
 * progress and, when cooking finishes, drops the output as an item entity tagged with the owner
 * and recipe. loadAdditional and saveAdditional carry both arrays through the block entity tag.
 */
package top.symebex.mixin;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.station.StationRecipe;
import top.symebex.station.StationRecipes;

/**
 * Vanilla campfire bookkeeping stores up to 4 stack inputs. Hook the
 * block entity at those boundaries so custom recipes participate in the exact
 * input that was placed and produce their configured output after cookingTime.
 */
@Mixin(value = CampfireBlockEntity.class, remap = false)
public class MixinCampfireRecipes {
    @Shadow @Final private NonNullList<ItemStack> items;
    @Shadow @Final private int[] cookingProgress;
    @Shadow @Final private int[] cookingTime;
    /**
     * Owner per slot; null when a non-player placed the food or the slot is empty.
     */
    @Unique private final UUID[] symebex$owners = new UUID[4];
    /**
     * Custom recipe id per slot; -1 means no custom recipe was recorded.
     */
    @Unique private final int[] symebex$recipes = new int[4];

    @Inject(method = "<init>", at = @At("TAIL"), require = 1)
    private void symebex$init(BlockPos pos, BlockState state, CallbackInfo ci) {
        // Without this fill every slot would start at 0, which passes the >= 0 check in cookTick
        // and would treat empty-recipe slots as custom.
        Arrays.fill(symebex$recipes, -1);
    }

    @Inject(method = "placeFood", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$place(LivingEntity entity, ItemStack stack, int time, CallbackInfoReturnable<Boolean> cir) {
        // Non-player entities give a null owner, so find runs without a player.
        Player player = entity instanceof Player p ? p : null;
        CampfireBlockEntity block = (CampfireBlockEntity) (Object) this;
        // This check only asks whether any kind-2 recipe accepts the stack; find below then
        // resolves it for this player and can still return null.
        boolean custom = StationRecipes.list(2, block.getLevel().isClientSide).stream().anyMatch(r -> r.matchesInputs(new ItemStack[]{stack}));
        StationRecipe recipe = custom ? StationRecipes.find(2, new ItemStack[]{stack}, player) : null;
        // A stack that matches a custom recipe the player cannot get is refused: returning false
        // cancels vanilla placement and the item stays with the entity.
        if (custom && recipe == null) { cir.setReturnValue(false); return; }
        // This picks the first empty slot, the same slot vanilla placeFood fills next, so owner
        // and recipe share its index.
        for (int i = 0; i < 4; i++) {
            if (items.get(i).isEmpty()) {
                symebex$owners[i] = player == null ? null : player.getUUID();
                symebex$recipes[i] = recipe == null ? -1 : recipe.id;
                break;
            }
        }
    }

    /**
     * The whole vanilla cook tick is replaced, because ci.cancel() runs at the end on every path.
     */
    @Inject(method = "cookTick", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$cook(Level level, BlockPos pos, BlockState state, CampfireBlockEntity block, CallbackInfo ci) {
        MixinCampfireRecipes self = (MixinCampfireRecipes) (Object) block;
        boolean changed = false;
        for (int i = 0; i < 4; i++) {
            ItemStack input = self.items.get(i);
            if (input.isEmpty()) continue;
            // The owner is resolved only if they are online; an offline owner gives null, the same
            // as no owner.
            Player owner = self.symebex$owners[i] == null ? null : level.getServer().getPlayerList().getPlayer(self.symebex$owners[i]);
            boolean custom = self.symebex$recipes[i] >= 0 || StationRecipes.hasMatch(2, new ItemStack[]{input});
            StationRecipe recipe = custom ? StationRecipes.find(2, new ItemStack[]{input}, owner) : null;
            // Skipping here leaves the item in place and its progress frozen until a recipe
            // resolves again.
            if (custom && recipe == null) continue;
            if (recipe != null) {
                // Progress restarts when the recipe changes. For example, a slot stored as -1 that
                // now resolves to recipe 5 goes back to 0 and then counts up to recipe 5's time.
                if (self.symebex$recipes[i] != recipe.id) self.cookingProgress[i] = 0;
                self.symebex$recipes[i] = recipe.id;
                self.cookingTime[i] = recipe.time;
            }
            // Any slot that advances marks the block entity dirty, whether it finishes or not.
            changed = true;
            // With cookingTime 600, progress goes from 599 to 600, which is not below 600, so the
            // item finishes on that tick.
            if (++self.cookingProgress[i] < self.cookingTime[i]) continue;

            SingleRecipeInput container = new SingleRecipeInput(input);
            // Vanilla slots use the campfire recipe result, or a copy of the input when no recipe
            // matches; custom slots use a copy of the first configured output.
            ItemStack output = recipe == null
                ? level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, container, level)
                    .map(r -> r.value().assemble(container, level.registryAccess())).orElse(input.copy())
                : recipe.outputs[0].copy();
            // An output disabled by feature flags stays uncooked in the slot, and its progress
            // keeps climbing on each later tick.
            if (!output.isItemEnabled(level.enabledFeatures())) continue;
            ItemEntity result = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, output);
            result.setDefaultPickUpDelay();
            // The tags go on only when an owner was recorded; the recipe id is added only for
            // custom recipes.
            if (self.symebex$owners[i] != null) {
                result.getPersistentData().putBoolean("SymeBexCampfireOutput", true);
                result.getPersistentData().putUUID("SymeBexCampfireOwner", self.symebex$owners[i]);
                if (self.symebex$recipes[i] >= 0) result.getPersistentData().putInt("SymeBexCampfireRecipe", self.symebex$recipes[i]);
            }
            level.addFreshEntity(result);
            // The slot and both arrays are cleared together so the next placement starts with an
            // owner of null and a recipe of -1.
            self.items.set(i, ItemStack.EMPTY);
            self.symebex$owners[i] = null;
            self.symebex$recipes[i] = -1;
            // Flag 3 updates neighbours and sends the change to clients, so the food disappears
            // from the campfire in view.
            level.sendBlockUpdated(pos, state, state, 3);
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(state));
        }
        if (changed) block.setChanged();
        ci.cancel();
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), require = 1)
    private void symebex$load(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Keys that are missing reset a slot to null and -1, so nothing is left over from before
        // the load.
        for (int i = 0; i < 4; i++) {
            symebex$owners[i] = tag.hasUUID("SymeBexOwner" + i) ? tag.getUUID("SymeBexOwner" + i) : null;
            symebex$recipes[i] = tag.contains("SymeBexRecipe" + i) ? tag.getInt("SymeBexRecipe" + i) : -1;
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"), require = 1)
    private void symebex$save(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        for (int i = 0; i < 4; i++) {
            // The owner is written only when set, but the recipe id is always written, -1
            // included.
            if (symebex$owners[i] != null) tag.putUUID("SymeBexOwner" + i, symebex$owners[i]);
            tag.putInt("SymeBexRecipe" + i, symebex$recipes[i]);
        }
    }
}
