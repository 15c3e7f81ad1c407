package bin.cnpcplus.smelting;

import bin.cnpcplus.smelting.network.PacketSmeltingSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.symebex.craftingview.RecipeDeltaPacket;
import top.symebex.craftingview.RecipeIndexUpdates;

/** Game-bus handlers that keep the stored smelting recipes in the server and on the clients. */
public final class SmeltingRecipeBootstrap {
    private SmeltingRecipeBootstrap() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        injectAll(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        MinecraftServer server = event.getPlayerList().getServer();
        // A null player is a reload for everyone: the reloaded manager lacks the stored recipes.
        if (event.getPlayer() == null) injectAll(server);
        sync(server, event.getPlayer(), -1);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SmeltingRecipeRegistry.flush();
    }

    /** Swaps in the stored recipes at once, dropping every earlier one under their prefixes. */
    public static void injectAll(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        recipes.removeIf(r -> r.id().getNamespace().equals("symebex")
                && Arrays.stream(SmeltingRecipeParser.PREFIXES).anyMatch(r.id().getPath()::startsWith));
        for (SmeltingRecipeData d : SmeltingRecipeRegistry.list(server.registryAccess()))
            recipes.addAll(SmeltingRecipeParser.parse(d));
        manager.replaceRecipes(recipes);
    }

    /**
     * After an edit of recipe id: its three furnace forms are replaced (or removed) in the server's
     * manager in place and on the clients.
     */
    public static void update(MinecraftServer server, int id) {
        List<RecipeHolder<SmeltingRecipeParser.CustomRecipe>> parsed =
                SmeltingRecipeParser.parse(SmeltingRecipeRegistry.get(server.registryAccess(), id));
        for (int type = 0; type < SmeltingRecipeParser.PREFIXES.length; type++) {
            ResourceLocation key = SmeltingRecipeParser.id(type, id);
            RecipeHolder<?> holder = parsed.stream().filter(r -> r.id().equals(key)).findFirst().orElse(null);
            RecipeIndexUpdates.replace(server.getRecipeManager(), key, holder);
            RecipeDeltaPacket.broadcast(server, key, holder);
        }
    }

    /**
     * Sends the recipe list to player, or to everyone when player is null. selected is the id of
     * the recipe just saved, which the editor then shows, or -1.
     */
    public static void sync(MinecraftServer server, ServerPlayer player, int selected) {
        PacketSmeltingSync packet = new PacketSmeltingSync(SmeltingRecipeRegistry.list(server.registryAccess()), selected);
        for (ServerPlayer target : player == null ? server.getPlayerList().getPlayers() : List.of(player))
            PacketDistributor.sendToPlayer(target, packet);
    }
}
