package bin.cnpcplus.mixin.craftingview;

import bin.cnpcplus.craftingview.network.PacketCarpentryRecipe;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sends every carpentry or workbench recipe the server saves or removes to all players, so their
 * client lists, recipe index and quest recipe picker follow.
 */
@Mixin(value = RecipeController.class, remap = false)
public class MixinRecipeControllerSync {
    @Inject(method = "saveRecipe", at = @At("RETURN"))
    private void symebex$sendSaved(RecipeCarpentry recipe, CallbackInfoReturnable<RecipeCarpentry> cir) {
        RecipeCarpentry saved = cir.getReturnValue();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only a running server has players to reach.
        if (server != null) PacketDistributor.sendToAllPlayers(new PacketCarpentryRecipe(RecipeController.key(saved),
                saved.writeNBT(server.registryAccess())));
    }

    /** Also runs inside saveRecipe, so a recipe that moved to the other map leaves no stale entry. */
    @Inject(method = "delete", at = @At("RETURN"))
    private void symebex$sendRemoved(int id, CallbackInfoReturnable<RecipeCarpentry> cir) {
        if (cir.getReturnValue() != null && ServerLifecycleHooks.getCurrentServer() != null)
            PacketDistributor.sendToAllPlayers(new PacketCarpentryRecipe(RecipeController.key(cir.getReturnValue()), null));
    }
}
