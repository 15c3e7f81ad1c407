package bin.cnpcplus.recipe.id;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

/**
 * The id a carpentry recipe stands under: its key in RecipeController's global or anvil map, the
 * same id the recipe lists and the crafting recipes use.
 */
public enum RecipeIds {
    INSTANCE;

    /** The key of this recipe object, or null when neither map holds it. */
    public ResourceLocation locationOf(RecipeCarpentry recipe) {
        RecipeController controller = RecipeController.instance;
        if (controller == null || recipe == null) return null;
        for (Map<ResourceLocation, RecipeCarpentry> map : new Map[]{controller.globalRecipes, controller.anvilRecipes}) {
            for (Map.Entry<ResourceLocation, RecipeCarpentry> entry : map.entrySet()) {
                if (entry.getValue() == recipe) return entry.getKey();
            }
        }
        return null;
    }
}
