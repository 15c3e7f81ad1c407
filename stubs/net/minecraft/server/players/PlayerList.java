// Stand-in for Minecraft's PlayerList: only what this project uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /**
     * Fixed at 20 here; Minecraft's PlayerList takes the maximum from its constructor.
     */
    protected final int maxPlayers = 20;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // Joins a player: into the list and into their level.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        ServerLevel level = player.serverLevel();
        level.addNewPlayer(player);
        sendPlayerPermissionLevel(player);
    }

    public void remove(ServerPlayer player) {
        player.stopRiding();
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(player.getUUID()) == player) playersByUUID.remove(player.getUUID());
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) player.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
    }

    /**
     * Does nothing here; Minecraft's tick periodically broadcasts player latency updates.
     */
    public void tick() {
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public List<ServerPlayer> getPlayersWithAddress(String address) {
        // Always an empty list here; Minecraft returns the players connected from that address.
        return new ArrayList<>();
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String[] getPlayerNamesArray() {
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) names[i] = players.get(i).getGameProfile().getName();
        return names;
    }

    // Operators
    public void op(GameProfile profile) {
        op(profile, server.getOperatorUserPermissionLevel());
    }

    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
        ServerPlayer player = getPlayer(profile.getId());
        if (player != null) sendPlayerPermissionLevel(player);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
        ServerPlayer player = getPlayer(profile.getId());
        if (player != null) sendPlayerPermissionLevel(player);
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public String[] getOpNames() {
        // Only online players are listed here, while Minecraft lists every name in its operator
        // list, online or not.
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (isOp(player.getGameProfile())) names.add(player.getGameProfile().getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Does nothing here; Minecraft sends the player their permission level and refreshes their
     * command tree.
     */
    public void sendPlayerPermissionLevel(ServerPlayer player) {
    }

    // Broadcasting
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) player.connection.send(packet);
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.level().dimension() == dimension) player.connection.send(packet);
        }
    }

    public void broadcast(Player except, double x, double y, double z, double range, ResourceKey<Level> dimension, Packet<?> packet) {
        for (ServerPlayer player : players) {
            if (player != except && player.level().dimension() == dimension && player.distanceToSqr(x, y, z) < range * range) {
                player.connection.send(packet);
            }
        }
    }

    /**
     * Saves nothing here; Minecraft writes each player's data.
     */
    public void saveAll() {
    }
}
