package top.symebex.craftingview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

public class RecipeAccess {

    private RecipeAccess() {
    }

    /* -------------------------------------------------------------
     *  Standard access - uses recipe availability player logic
     * ------------------------------------------------------------- */

    public static List<RecipeView> getRecipes(boolean global) {
        return getRecipes(global, false);
    }

    /**
     * Returns a new list on every call. It is empty when no RecipeController exists. Entries with
     * null values are always skipped.
     */
    public static List<RecipeView> getRecipes(boolean global, boolean includeUnavailable) {
        List<RecipeView> out = new ArrayList<>();

        RecipeController ctrl = RecipeController.instance;
        if (ctrl == null) return out;

        // Reads the client player. With no player, nothing can be checked, so every recipe is
        // included.
        Player player = Minecraft.m_91087_().f_91074_;

        HashMap<ResourceLocation, RecipeCarpentry> map =
                global ? ctrl.globalRecipes : ctrl.anvilRecipes;

        if (map != null) {
            for (Map.Entry<ResourceLocation, RecipeCarpentry> entry : map.entrySet()) {
                RecipeCarpentry r = entry.getValue();
                if (r == null) continue;

                // A recipe whose availability has no options is always shown. Otherwise it is
                // shown only if available to this player, unless includeUnavailable is set.
                if (includeUnavailable || player == null ||
                        !r.availability.hasOptions() || r.availability.isAvailable(player)) {
                    out.add(new RecipeView(r, entry.getKey(), global));
                }
            }
        }

        return out;
    }

    /* -------------------------------------------------------------
     *  GET single recipe by ID (PERMISSION BYPASSED)
     *  Search both anvil & global to avoid mismatch.
     * ------------------------------------------------------------- */

    /**
     * Searches the global (true) map first, then the anvil (false) map.
     */
    public static RecipeView getRecipeById(ResourceLocation id) {
        // If an id exists in both maps, the global recipe wins.
        RecipeView r = getRecipeById(id, true);
        if (r != null) return r;
        return getRecipeById(id, false);
    }

    /**
     * Looks up a recipe in either the global or the anvil map.
     */
    public static RecipeView getRecipeById(ResourceLocation id, boolean global) {
        RecipeController ctrl = RecipeController.instance;
        if (ctrl == null) return null;

        HashMap<ResourceLocation, RecipeCarpentry> map =
                global ? ctrl.globalRecipes : ctrl.anvilRecipes;

        // No availability check here. Any stored recipe is returned. A missing map, key or
        // controller yields null.
        RecipeCarpentry r = (map != null) ? map.get(id) : null;
        if (r == null) return null;

        return new RecipeView(r, id, global);
    }

    /* -------------------------------------------------------------
     *  Existence check
     * ------------------------------------------------------------- */

    public static boolean recipeExists(ResourceLocation id, boolean global) {
        RecipeController ctrl = RecipeController.instance;
        if (ctrl == null) return false;

        HashMap<ResourceLocation, RecipeCarpentry> map =
                global ? ctrl.globalRecipes : ctrl.anvilRecipes;

        // containsKey counts a key mapped to null as existing, even though getRecipeById returns
        // null for it.
        return map != null && map.containsKey(id);
    }
}
