package top.symebex.mixin;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;
import noppes.npcs.packets.client.PacketSyncRecipeUpdate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.craftingview.RecipeIndexUpdates;

/**
 * Takes over recipe update packets of types 6 and 7 on the client. Without an
 * integrated server, the recipe is written into the matching RecipeController
 * map (globalRecipes for type 6, anvilRecipes for type 7) and removed from the
 * other one. The client recipe index is then updated (only valid type 6
 * recipes are kept as crafting recipes) and the quest settings recipe lists
 * are refreshed.
 */
@Mixin(value = PacketSyncRecipeUpdate.class, remap = false)
public abstract class MixinPacketSyncRecipeChange {

    @Shadow @Final private ResourceLocation id;
    @Shadow @Final private int type;
    @Shadow @Final private CompoundTag data;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void symebex$updateClientRecipe(CallbackInfo ci) {
        // Any other type goes through the original handler unchanged.
        if (this.type != 6 && this.type != 7) {
            return;
        }
        // For types 6 and 7 the original handle never runs; this method does all of the work.
        ci.cancel();

        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();
        // Loaded before the branch because the index update below needs it even when there is an
        // integrated server.
        RecipeCarpentry recipe = RecipeCarpentry.load(this.data);
        // The controller maps are written only without an integrated server; the index and GUI
        // updates below run in both cases.
        if (mc.m_91092_() == null) {
            RecipeController controller = RecipeController.instance;
            HashMap<ResourceLocation, RecipeCarpentry> target =
                    this.type == 6 ? controller.globalRecipes : controller.anvilRecipes;
            HashMap<ResourceLocation, RecipeCarpentry> other =
                    this.type == 6 ? controller.anvilRecipes : controller.globalRecipes;
            // A recipe may move between the two maps; an ID belongs to only one map.
            other.remove(this.id);
            target.put(this.id, recipe);
        }

        // Example: a type 7 recipe, or an invalid type 6 one, passes null, which drops any
        // crafting index entry under this id.
        RecipeIndexUpdates.replace(connection.m_105141_(), RecipeType.f_44107_,
                this.id, this.type == 6 && recipe.isValid() ? recipe : null);
        SubGuiQuestSettings.refreshCraftRecipes();
    }
}
