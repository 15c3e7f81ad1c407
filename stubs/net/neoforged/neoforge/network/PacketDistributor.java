// Stand-in for NeoForge's PacketDistributor: only what this project uses.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Sends payloads without a network: each send is logged in SENT, written and read back through
// the payload's registered stream codec, and the copy is handed to the handler registered for
// its direction at once. Errors on the receiving side go to FAILURES, not to the sender.
public final class PacketDistributor {
    /**
     * Every send that passes the registration check is added here before delivery, including those
     * whose handler then fails or whose channel the client lacks; the list only empties through
     * reset().
     */
    public static final List<Sent> SENT = new ArrayList<>();
    public static final List<Throwable> FAILURES = new ArrayList<>();
    // The server-side player whose client sends the server-bound payloads; set by the test host.
    public static ServerPlayer clientPlayer;
    /**
     * NeoForge asks the chunk map which players track the entity, but this stub takes each player
     * in the entity's level whose squared distance is at most 160 * 160 = 25600.
     */
    private static final double TRACKING_RANGE = 160.0;

    private PacketDistributor() {
    }

    public static void reset() {
        SENT.clear();
        FAILURES.clear();
        clientPlayer = null;
    }

    /**
     * Unlike NeoForge, which writes to the client's own connection, this hands the payload to the
     * server-side handler with clientPlayer as its sender, and that field is null after reset().
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PacketFlow.SERVERBOUND, clientPlayer, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PacketFlow.CLIENTBOUND, player, payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Objects.requireNonNull(ServerLifecycleHooks.getCurrentServer(), "Cannot send clientbound payloads on the client");
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            send(PacketFlow.CLIENTBOUND, player, payload, payloads);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) {
            send(PacketFlow.CLIENTBOUND, player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackingPlayers(entity)) {
            if (player != entity) {
                send(PacketFlow.CLIENTBOUND, player, payload, payloads);
            }
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) {
            send(PacketFlow.CLIENTBOUND, self, payload, payloads);
        }
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }

    // Players in the entity's level within the usual mob tracking range (10 chunks).
    private static List<ServerPlayer> trackingPlayers(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send clientbound payloads on the client");
        }
        List<ServerPlayer> tracking = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                tracking.add(player);
            }
        }
        return tracking;
    }

    private static void send(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        send(flow, player, payload);
        for (CustomPacketPayload more : payloads) {
            send(flow, player, more);
        }
    }

    private static void send(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        PayloadRegistration<?> registration = NetworkRegistry.getRegistration(id);
        if (registration == null || !registration.allows(flow)) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (flow.isServerbound() ? "server" : "client") + "!");
        }
        SENT.add(new Sent(flow, player, payload));
        if (flow.isClientbound() && player != null && player.connection != null) {
            player.connection.send(payload);
            if (!player.connection.hasChannel(id)) {
                // the client never agreed to this channel, so nothing arrives
                return;
            }
        }
        try {
            receive(registration, flow, player, payload);
        } catch (Throwable error) {
            FAILURES.add(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(PayloadRegistration<T> registration, PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        registration.codec().encode(buffer, (T) payload);
        T copy = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        registration.handler().handle(copy, new Context(flow, player));
    }

    private static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    // One sent payload: its direction, the player it went to or came from, and the payload as sent.
    public record Sent(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
    }

    private static final class Context implements IPayloadContext {
        private final PacketFlow flow;
        private final ServerPlayer player;

        Context(PacketFlow flow, ServerPlayer player) {
            this.flow = flow;
            this.player = player;
        }

        @Override
        public Player player() {
            return player;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable error) {
                FAILURES.add(error);
                return CompletableFuture.failedFuture(error);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (Throwable error) {
                FAILURES.add(error);
                return CompletableFuture.failedFuture(error);
            }
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            // A reply travels the opposite way with the same player, so answering a server-bound
            // payload runs that player's client handler inside the current handler, before it
            // returns.
            send(flow.getOpposite(), player, payload);
        }

        @Override
        public PacketFlow flow() {
            return flow;
        }
    }
}
