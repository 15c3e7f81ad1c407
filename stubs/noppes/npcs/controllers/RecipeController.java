// Stand-in for the NPC mod's RecipeController: only what this project uses.
package noppes.npcs.controllers;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import noppes.npcs.controllers.data.RecipeCarpentry;

public class RecipeController {
    public static RecipeController instance;

    // Recipes for the vanilla crafting table and for the carpentry bench, by recipe id.
    public HashMap<ResourceLocation, RecipeCarpentry> globalRecipes = new HashMap<>();
    public HashMap<ResourceLocation, RecipeCarpentry> anvilRecipes = new HashMap<>();
    private int nextId = 1;

    public RecipeController() {
        instance = this;
    }

    public static ResourceLocation key(RecipeCarpentry recipe) {
        return ResourceLocation.fromNamespaceAndPath("customnpcs", (recipe.isGlobal ? "global_" : "carpentry_") + recipe.id);
    }

    public void load() {
        globalRecipes.clear();
        anvilRecipes.clear();
        CompoundTag compound = ControllerFiles.read("recipes.dat");
        ListTag list = compound.getList("Data", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            RecipeCarpentry recipe = RecipeCarpentry.load(list.getCompound(i), ControllerFiles.registries());
            (recipe.isGlobal ? globalRecipes : anvilRecipes).put(key(recipe), recipe);
            nextId = Math.max(nextId, recipe.id + 1);
        }
    }

    public void save() {
        ListTag list = new ListTag();
        for (RecipeCarpentry recipe : globalRecipes.values()) {
            list.add(recipe.writeNBT(ControllerFiles.registries()));
        }
        for (RecipeCarpentry recipe : anvilRecipes.values()) {
            list.add(recipe.writeNBT(ControllerFiles.registries()));
        }
        CompoundTag compound = new CompoundTag();
        compound.put("Data", list);
        ControllerFiles.write("recipes.dat", compound);
    }

    public RecipeCarpentry saveRecipe(RecipeCarpentry recipe) {
        if (recipe.id <= 0) {
            recipe.id = nextId++;
        }
        delete(recipe.id);
        (recipe.isGlobal ? globalRecipes : anvilRecipes).put(key(recipe), recipe);
        save();
        return recipe;
    }

    public RecipeCarpentry delete(int id) {
        for (HashMap<ResourceLocation, RecipeCarpentry> map : java.util.List.of(globalRecipes, anvilRecipes)) {
            for (RecipeCarpentry recipe : map.values()) {
                if (recipe.id == id) {
                    map.remove(key(recipe));
                    return recipe;
                }
            }
        }
        return null;
    }

    public RecipeCarpentry getRecipe(int id) {
        for (RecipeCarpentry recipe : globalRecipes.values()) {
            if (recipe.id == id) {
                return recipe;
            }
        }
        for (RecipeCarpentry recipe : anvilRecipes.values()) {
            if (recipe.id == id) {
                return recipe;
            }
        }
        return null;
    }

    // The 4x4 carpentry bench looks in the bench recipes, smaller grids in the global ones.
    public RecipeCarpentry findMatchingRecipe(CraftingContainer grid) {
        HashMap<ResourceLocation, RecipeCarpentry> map = grid.getContainerSize() == 16 ? anvilRecipes : globalRecipes;
        for (RecipeCarpentry recipe : map.values()) {
            if (recipe.matchesGrid(grid)) {
                return recipe;
            }
        }
        return null;
    }
}
