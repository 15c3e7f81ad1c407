// Stand-in for NeoForge's PayloadRegistration: only what this project uses.
package net.neoforged.neoforge.network.registration;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// One registered payload type; an empty flow means it may travel both ways.
public record PayloadRegistration<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler,
        Optional<PacketFlow> flow,
        String version,
        boolean optional) {
    public boolean allows(PacketFlow direction) {
        return flow.isEmpty() || flow.get() == direction;
    }
}
