/*
 * Hooks server events to keep the managed smithing recipes in the recipe manager and on clients.
 * Recipes are injected at start, reinjected and resynced on a sync to all players, and sent to one
 * player on a single-player sync. At stop, awaitDiskPending runs before clearCache.
 */
package top.symebex.smithing;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class SmithingRecipeBootstrap {

    private SmithingRecipeBootstrap() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        SmithingRecipeManager.injectAll(event.getServer().getRecipeManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        MinecraftServer server = event.getPlayerList().getServer();
        // A null player marks a sync to all players, as after a datapack reload that rebuilds
        // recipes from data packs. The managed recipes are therefore injected again before the
        // open menus refresh.
        if (event.getPlayer() == null) {
            SmithingRecipeManager.injectAll(server.getRecipeManager());
            // Refresh every open smithing menu against the re-injected recipes.
            for (ServerPlayer player : event.getPlayerList().getPlayers()) {
                if (player.containerMenu instanceof SmithingMenuAccess menu) {
                    menu.symebex$refreshRecipes();
                    player.containerMenu.broadcastChanges();
                }
            }
            SmithingRecipeManager.syncToPlayers(server);
        } else {
            SmithingRecipeManager.syncToPlayers(server, event.getPlayer());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SmithingRecipeRegistry.awaitDiskPending();
        SmithingRecipeRegistry.clearCache();
    }

}
