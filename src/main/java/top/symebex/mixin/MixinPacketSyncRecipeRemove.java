package top.symebex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.packets.client.PacketSyncRecipeRemove;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.craftingview.RecipeIndexUpdates;

/**
 * Companion to MixinPacketSyncRecipeChange for the removal path. Without an
 * integrated server the recipe is removed from both RecipeController maps; the
 * client recipe index entry is always dropped and the quest settings recipe
 * lists are refreshed.
 */
@Mixin(value = PacketSyncRecipeRemove.class, remap = false)
public abstract class MixinPacketSyncRecipeRemove {

    @Shadow @Final private ResourceLocation id;
    @Shadow @Final private int type;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void symebex$removeClientRecipe(CallbackInfo ci) {
        // Same type filter as MixinPacketSyncRecipeChange; other types fall through to the
        // original handler.
        if (this.type != 6 && this.type != 7) {
            return;
        }
        ci.cancel();

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() == null) {
            RecipeController controller = RecipeController.instance;
            // The id is removed from both maps because the type doesn't pick one; removing an
            // absent id changes nothing.
            controller.globalRecipes.remove(this.id);
            controller.anvilRecipes.remove(this.id);
        }

        // Null drops the crafting index entry whether the type was 6 or 7.
        RecipeIndexUpdates.replace(mc.m_91403_().m_105141_(),
                RecipeType.f_44107_, this.id, null);
        SubGuiQuestSettings.refreshCraftRecipes();
    }
}
