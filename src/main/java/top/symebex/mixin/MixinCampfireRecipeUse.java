/*
 * Intercepts using an item on a campfire. When a station 2 recipe's inputs match the held stack,
 * the food is placed with that recipe's cook time instead of the vanilla handling. A match that
 * find refuses for this player fails the interaction. Otherwise the server places the food, and
 * the client returns CONSUME.
 */
package top.symebex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.station.StationRecipe;
import top.symebex.station.StationRecipes;

@Mixin(value = CampfireBlock.class, remap = false)
public class MixinCampfireRecipeUse {
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$use(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                              InteractionHand hand, BlockHitResult hit,
                              CallbackInfoReturnable<ItemInteractionResult> cir) {
        if (!(level.getBlockEntity(pos) instanceof CampfireBlockEntity block)) return;
        // This check uses the current side's recipe list without a player, so items with no
        // matching custom recipe fall through to vanilla.
        if (StationRecipes.list(2, level.isClientSide).stream()
                .noneMatch(r -> r.matchesInputs(new ItemStack[]{stack}))) return;
        // find also receives the player, so an item can match yet be refused. FAIL then also
        // blocks vanilla placement.
        StationRecipe recipe = StationRecipes.find(2, new ItemStack[]{stack}, player);
        if (recipe == null) {
            cir.setReturnValue(ItemInteractionResult.FAIL);
            return;
        }
        // In creative, a copy is placed so the held stack is kept. A failed placement, or any
        // client-side call, returns CONSUME.
        if (!level.isClientSide && block.placeFood(player,
                player.getAbilities().instabuild ? stack.copy() : stack, recipe.time)) {
            player.awardStat(Stats.INTERACT_WITH_CAMPFIRE);
            cir.setReturnValue(ItemInteractionResult.SUCCESS);
        } else {
            cir.setReturnValue(ItemInteractionResult.CONSUME);
        }
    }
}
