// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this project uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// A plain holder for the player's connection: what is sent is recorded, nothing goes on a wire.
public class ServerGamePacketListenerImpl implements net.neoforged.neoforge.common.extensions.ICommonPacketListener {
    public ServerPlayer player;
    private final MinecraftServer server;
    public final List<Object> sentPackets = new ArrayList<>();
    private Set<ResourceLocation> channels;
    private boolean connected = true;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        // Only added to sentPackets here; unlike Minecraft, the packet is neither encoded nor sent
        // to a client.
        sentPackets.add(packet);
    }

    @Override
    public void send(CustomPacketPayload payload) {
        sentPackets.add(payload);
    }

    public List<CustomPacketPayload> sentPayloads() {
        return sentPackets.stream().filter(CustomPacketPayload.class::isInstance).map(CustomPacketPayload.class::cast).toList();
    }

    // Every channel is open until a test sets the negotiated set.
    public void setChannels(Set<ResourceLocation> open) {
        this.channels = open == null ? null : new HashSet<>(open);
    }

    @Override
    public boolean hasChannel(ResourceLocation id) {
        return channels == null || channels.contains(id);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return hasChannel(type.id());
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        // Moves the player at once here; Minecraft's teleport also sends a position packet and
        // waits for the client to confirm it.
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void disconnect(Component reason) {
        if (!connected) return;
        connected = false;
        server.getPlayerList().remove(player);
    }

    public boolean isAcceptingMessages() {
        return connected;
    }
}
