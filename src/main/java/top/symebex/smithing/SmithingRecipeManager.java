/*
 * Keeps the managed smithing recipes in the server recipe manager and tells clients about them.
 * injectAll rebuilds the whole set from the registry, and updateRecipe replaces one id in place
 * and broadcasts the change. syncToPlayers sends the registry list to clients, and
 * resendVanillaRecipes refreshes open menus and resends the full recipe set. Ids take the form
 * symebex:smithing/<id>, and registry data becomes recipes through SmithingRecipeParser.
 */
package top.symebex.smithing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import top.symebex.craftingview.RecipeDeltaPacket;
import top.symebex.craftingview.RecipeIndexUpdates;

public final class SmithingRecipeManager {

    /**
     * Every managed recipe lives under symebex:smithing/. injectAll strips everything with that
     * prefix, so no other recipe may use it.
     */
    private static final String PREFIX = "smithing/";

    private SmithingRecipeManager() {}

    public static void updateRecipe(MinecraftServer server, int recipeId) {
        // For example, recipeId 7 gives symebex:smithing/7, the same id parse assigns. holder is
        // null when the registry has no data for the id or parse rejects it, and that null is
        // passed on to both calls below.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("symebex", PREFIX + recipeId);
        SmithingRecipeData data = SmithingRecipeRegistry.get(recipeId);
        RecipeHolder<CustomSmithingRecipe> holder = data == null ? null : SmithingRecipeParser.parse(data);
        // Edit the server recipe index in place instead of reloading datapacks.
        RecipeIndexUpdates.replace(server.getRecipeManager(), id, holder);
        RecipeDeltaPacket.broadcast(server, id, holder);
    }

    public static void injectAll(RecipeManager manager) {
        if (manager == null) return;
        // Working on a copy lets managed recipes be stripped and re-added as a whole. Stripping
        // also drops recipes whose data is gone, so no stale or duplicate managed id remains.
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        recipes.removeIf(recipe -> recipe.id().getNamespace().equals("symebex")
                && recipe.id().getPath().startsWith(PREFIX));
        for (SmithingRecipeData data : SmithingRecipeRegistry.list()) {
            RecipeHolder<CustomSmithingRecipe> r = SmithingRecipeParser.parse(data);
            // Data that does not form a recipe is skipped.
            if (r == null) continue;
            recipes.add(r);
        }
        manager.replaceRecipes(recipes);
    }

    public static void syncToPlayers(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            syncToPlayers(server, p);
        }
    }

    public static void syncToPlayers(MinecraftServer server, ServerPlayer target) {
        if (target == null || server == null) return;
        // Each player receives the full list, not only what changed.
        List<SmithingRecipeData> list = SmithingRecipeRegistry.list();
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
            target, new top.symebex.smithing.network.PacketSmithingSync(list));
    }

    public static void resendVanillaRecipes(MinecraftServer server) {
        if (server == null) return;
        // Refresh open smithing menus before sending each player the recipe sync.
        Collection<RecipeHolder<?>> all = server.getRecipeManager().getRecipes();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (ServerPlayer p : players) {
            if (p.containerMenu instanceof SmithingMenuAccess menu) {
                menu.symebex$refreshRecipes();
                p.containerMenu.broadcastChanges();
            }
            p.connection.send(new ClientboundUpdateRecipesPacket(all));
        }
    }
}
