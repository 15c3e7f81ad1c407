// Stand-in for NeoForge's PayloadRegistrar: only what this project uses.
package net.neoforged.neoforge.network.registration;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Registers play payloads with NetworkRegistry; versioned/optional return a changed copy.
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return play(type, reader, handler, Optional.of(PacketFlow.SERVERBOUND));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return play(type, reader, handler, Optional.of(PacketFlow.CLIENTBOUND));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return play(type, reader, handler, Optional.empty());
    }

    private <T extends CustomPacketPayload> PayloadRegistrar play(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler, Optional<PacketFlow> flow) {
        // The entry goes into NetworkRegistry's static map as soon as this is called; NeoForge
        // refuses registrations once its registration phase is over, and this stub makes no such
        // check.
        NetworkRegistry.register(new PayloadRegistration<>(type, reader, handler, flow, version, optional));
        return this;
    }
}
