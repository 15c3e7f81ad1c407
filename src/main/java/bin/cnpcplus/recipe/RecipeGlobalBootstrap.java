package bin.cnpcplus.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

/**
 * Puts the global carpentry recipes into the server's RecipeManager as workbench recipes, under
 * their RecipeController ids, at server start and after every datapack reload.
 */
public final class RecipeGlobalBootstrap {

    private RecipeGlobalBootstrap() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        injectAll(event.getServer().getRecipeManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means a reload, which replaced the manager's recipes.
        if (event.getPlayer() == null) injectAll(event.getPlayerList().getServer().getRecipeManager());
    }

    public static void injectAll(RecipeManager manager) {
        if (manager == null || RecipeController.instance == null) return;
        // Holders of an earlier injection are dropped first, so deleted recipes do not linger.
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        recipes.removeIf(holder -> holder.value() instanceof RecipeCarpentry);
        RecipeController.instance.globalRecipes.forEach((id, recipe) -> recipes.add(new RecipeHolder<>(id, recipe)));
        manager.replaceRecipes(recipes);
    }
}
