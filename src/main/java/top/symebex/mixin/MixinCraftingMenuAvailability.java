package top.symebex.mixin;

import java.util.Optional;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces {@link RecipeCarpentry#availability} on the vanilla crafting table.
 *
 * <ul>
 *   <li>{@code symebex$take} blocks shift-clicking the result slot when the slot refuses the pickup.</li>
 *   <li>{@code symebex$enforceCraftingAvailability} clears the result slot on the server after a grid
 *       change when the matched carpenter recipe is not available to the player, and sends the cleared
 *       slot to that player.</li>
 * </ul>
 */
@Mixin(CraftingMenu.class)
public class MixinCraftingMenuAvailability {
    /**
     * Returning an empty stack ends the shift-click at once and nothing moves. Other slots, and a
     * result slot that allows the pickup, run the upstream quick-move unchanged.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$take(Player player, int slot, CallbackInfoReturnable<ItemStack> cir) {
        if (slot == 0 && !((CraftingMenu) (Object) this).m_38853_(0).m_8010_(player)) {
            cir.setReturnValue(ItemStack.f_41583_);
        }
    }

    /**
     * Runs after vanilla has filled the result slot, so it only ever clears a result and never
     * computes one.
     */
    @Inject(method = "slotChangedCraftingGrid", at = @At("RETURN"), require = 1)
    private static void symebex$enforceCraftingAvailability(AbstractContainerMenu menu, Level level, Player player, CraftingContainer craftSlots, ResultContainer resultSlots, CallbackInfo ci) {
        if (level.f_46443_) return; // server side only
        ItemStack result = resultSlots.m_8020_(0);
        // An empty result leaves nothing to enforce.
        if (result.m_41619_()) return;
        // The recipe is looked up again from the grid because the result stack alone does not say
        // which recipe produced it.
        Optional<CraftingRecipe> opt = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level);
        if (opt.isEmpty()) return;
        CraftingRecipe recipe = opt.get();
        // Only carpenter recipes carry an availability. Any other recipe keeps its result.
        if (recipe instanceof RecipeCarpentry carpentry) {
            if (carpentry.availability.isAvailable(player)) return;
            resultSlots.m_6836_(0, ItemStack.f_41583_);
            // The menu is cleared as well as the container, and the packet tells the client to
            // drop a result it may already show.
            menu.m_150404_(0, ItemStack.f_41583_);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182424_(), 0, ItemStack.f_41583_));
            }
            return;
        }
    }
}
