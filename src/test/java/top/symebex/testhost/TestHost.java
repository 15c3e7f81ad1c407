package top.symebex.testhost;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import bin.cnpcplus.config.CnpcPlusConfig;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;

// The host's part in the tests: a stand-in server with a temporary world folder, its levels and players.
public final class TestHost {
    private TestHost() {}

    public static MinecraftServer startServer() {
        try {
            // NeoForge loads the COMMON configs before a server starts; code on NPC ticks reads them.
            if (!CnpcPlusConfig.SPEC.isLoaded()) CnpcPlusConfig.SPEC.acceptConfig(() -> {});
            // The world sits in its own game folder, so files kept in the server directory stay with it.
            MinecraftServer server = new MinecraftServer(Files.createDirectories(Files.createTempDirectory("symebex-game").resolve("world")));
            ServerLifecycleHooks.setCurrentServer(server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // A player joined to the server's overworld; opLevel 0 is a plain player.
    public static ServerPlayer player(MinecraftServer server, String name, int opLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        if (opLevel > 0) {
            server.getPlayerList().op(profile, opLevel);
        }
        return player;
    }

    // An NPC added to the level at the given position.
    public static EntityCustomNpc npc(Level level, double x, double y, double z) {
        EntityCustomNpc npc = new EntityCustomNpc(CustomEntities.entityCustomNpc, level);
        npc.moveTo(x, y, z);
        level.addFreshEntity(npc);
        return npc;
    }
}
