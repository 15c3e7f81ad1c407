/*
 * Replaces, adds or removes one recipe in a RecipeManager's by-type and by-name indexes, working
 * through accessor methods.
 */
package top.symebex.craftingview;

import com.google.common.collect.LinkedHashMultimap;

import java.util.LinkedHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import top.symebex.mixin.RecipeManagerAccess;

public final class RecipeIndexUpdates {
    private RecipeIndexUpdates() {
    }
    public static void replace(RecipeManager manager, ResourceLocation id,
                               RecipeHolder<?> recipe) {
        var access = (RecipeManagerAccess) manager;
        // Swap in mutable copies before editing the indexes in place
        var byType = access.symebex$getByType();
        // The copy is made only when the map is not already a LinkedHashMultimap, so later calls
        // edit the copy made the first time.
        if (!(byType instanceof LinkedHashMultimap))
            access.symebex$setByType(LinkedHashMultimap.create(byType));
        var byName = access.symebex$getByName();
        if (!(byName instanceof LinkedHashMap))
            access.symebex$setByName(new LinkedHashMap<>(byName));
        // Goes through the getter again so the edit reaches the map that was just swapped in, not
        // the old one.
        RecipeHolder<?> old = access.symebex$getByName().remove(id);
        // The old holder is removed from its own type's bucket, which may differ from the new
        // recipe's type.
        if (old != null) access.symebex$getByType().remove(old.value().getType(), old);
        // A null recipe leaves the id removed from both indexes, so a deletion is a replace with
        // nothing.
        if (recipe != null) {
            access.symebex$getByType().put(recipe.value().getType(), recipe);
            access.symebex$getByName().put(id, recipe);
        }
    }
}
