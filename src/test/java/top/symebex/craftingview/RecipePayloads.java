package top.symebex.craftingview;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomNpcs;

import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.drop.DropRecipeRegistry;
import top.symebex.smithing.SmithingRecipeRegistry;
import top.symebex.station.StationRecipes;
import top.symebex.testhost.TestHost;

// A fresh server, with the mod the host started (its payloads from CraftingViewNetwork and its
// recipe serializers), whose operator is the client that sends the server-bound payloads.
public final class RecipePayloads {
    private RecipePayloads() {}

    public static ServerPlayer operator() {
        PacketDistributor.reset();
        AnvilRecipeRegistry.clearCache();
        SmithingRecipeRegistry.clearCache();
        DropRecipeRegistry.clearCache();
        StationRecipes.stopped(null);
        StationRecipes.CLIENT.clear();
        MinecraftServer server = TestHost.startServer();
        CustomNpcs.Dir = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).toFile();
        PacketDistributor.clientPlayer = TestHost.player(server, "Op", 4);
        return PacketDistributor.clientPlayer;
    }
}
