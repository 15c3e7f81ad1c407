// Stand-in for NeoForge's ICommonPacketListener: only what this project uses.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// NeoForge's additions to a connection's packet listener.
public interface ICommonPacketListener {
    void send(CustomPacketPayload payload);

    // Whether the other side of this connection agreed to the payload channel with this id.
    boolean hasChannel(ResourceLocation payloadId);
}
