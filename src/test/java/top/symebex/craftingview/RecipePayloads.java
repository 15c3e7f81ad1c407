package top.symebex.craftingview;

import bin.cnpcplus.craftingview.network.PacketCarpentryRecipe;
import bin.cnpcplus.craftingview.network.PacketCarpentryRequestList;
import bin.cnpcplus.craftingview.network.PacketFillCraftingGrid;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import noppes.npcs.CustomNpcs;

import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.anvil.network.*;
import top.symebex.drop.DropRecipeRegistry;
import top.symebex.drop.network.*;
import top.symebex.smithing.SmithingRecipeRegistry;
import top.symebex.smithing.SmithingSerializers;
import top.symebex.smithing.network.*;
import top.symebex.station.StationPacket;
import top.symebex.station.StationRecipes;
import top.symebex.testhost.TestHost;

// The recipe payloads registered as CraftingViewNetwork registers them, and a fresh server whose
// operator is the client that sends the server-bound ones.
public final class RecipePayloads {
    private RecipePayloads() {}

    public static ServerPlayer operator() {
        // Other tests reset the payload registry; the serializers stay registered once bound.
        if (NetworkRegistry.getRegistration(PacketAnvilSave.TYPE.id()) == null) register();
        if (!SmithingSerializers.SMITHING_TRANSFORM.isBound()) {
            IEventBus modBus = BusBuilder.builder().build();
            SmithingSerializers.register(modBus);
            modBus.post(new RegisterEvent(Registries.RECIPE_SERIALIZER));
        }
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

    private static void register() {
        PayloadRegistrar registrar = new PayloadRegistrar("1").optional();
        registrar.playToServer(PacketCarpentryRequestList.TYPE, PacketCarpentryRequestList.STREAM_CODEC, PacketCarpentryRequestList::handle);
        registrar.playToClient(PacketCarpentryRecipe.TYPE, PacketCarpentryRecipe.STREAM_CODEC, PacketCarpentryRecipe::handle);
        registrar.playToClient(RecipeDeltaPacket.TYPE, RecipeDeltaPacket.STREAM_CODEC, RecipeDeltaPacket::handle);
        registrar.playToServer(StationPacket.TYPE, StationPacket.STREAM_CODEC, StationPacket::handle);
        registrar.playToClient(StationPacket.Sync.TYPE, StationPacket.Sync.STREAM_CODEC, StationPacket.Sync::handle);
        registrar.playToServer(PacketFillCraftingGrid.TYPE, PacketFillCraftingGrid.STREAM_CODEC, PacketFillCraftingGrid::handle);
        registrar.playToServer(PacketOpenAnvilGui.TYPE, PacketOpenAnvilGui.STREAM_CODEC, PacketOpenAnvilGui::handle);
        registrar.playToServer(PacketAnvilSave.TYPE, PacketAnvilSave.STREAM_CODEC, PacketAnvilSave::handle);
        registrar.playToServer(PacketAnvilRemove.TYPE, PacketAnvilRemove.STREAM_CODEC, PacketAnvilRemove::handle);
        registrar.playToClient(PacketAnvilSync.TYPE, PacketAnvilSync.STREAM_CODEC, PacketAnvilSync::handle);
        registrar.playToServer(PacketAnvilRequestList.TYPE, PacketAnvilRequestList.STREAM_CODEC, PacketAnvilRequestList::handle);
        registrar.playToServer(PacketAnvilSelect.TYPE, PacketAnvilSelect.STREAM_CODEC, PacketAnvilSelect::handle);
        registrar.playToServer(PacketOpenSmithingGui.TYPE, PacketOpenSmithingGui.STREAM_CODEC, PacketOpenSmithingGui::handle);
        registrar.playToServer(PacketSmithingSave.TYPE, PacketSmithingSave.STREAM_CODEC, PacketSmithingSave::handle);
        registrar.playToServer(PacketSmithingRemove.TYPE, PacketSmithingRemove.STREAM_CODEC, PacketSmithingRemove::handle);
        registrar.playToClient(PacketSmithingSync.TYPE, PacketSmithingSync.STREAM_CODEC, PacketSmithingSync::handle);
        registrar.playToServer(PacketSmithingRequestList.TYPE, PacketSmithingRequestList.STREAM_CODEC, PacketSmithingRequestList::handle);
        registrar.playToServer(PacketSmithingSelect.TYPE, PacketSmithingSelect.STREAM_CODEC, PacketSmithingSelect::handle);
        registrar.playToServer(PacketOpenDropGui.TYPE, PacketOpenDropGui.STREAM_CODEC, PacketOpenDropGui::handle);
        registrar.playToServer(PacketDropSave.TYPE, PacketDropSave.STREAM_CODEC, PacketDropSave::handle);
        registrar.playToServer(PacketDropRemove.TYPE, PacketDropRemove.STREAM_CODEC, PacketDropRemove::handle);
        registrar.playToClient(PacketDropSync.TYPE, PacketDropSync.STREAM_CODEC, PacketDropSync::handle);
        registrar.playToServer(PacketDropRequestList.TYPE, PacketDropRequestList.STREAM_CODEC, PacketDropRequestList::handle);
        registrar.playToServer(PacketDropSelect.TYPE, PacketDropSelect.STREAM_CODEC, PacketDropSelect::handle);
    }
}
