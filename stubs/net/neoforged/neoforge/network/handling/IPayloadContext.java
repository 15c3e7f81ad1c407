// Stand-in for NeoForge's IPayloadContext: only what this project uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

// What a payload handler knows about the payload it is handling.
public interface IPayloadContext {
    // The sending player for a payload to the server, the receiving player for one to a client.
    Player player();

    // Runs the work on the main thread; there is only one thread here, so it runs at once.
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    // Sends a payload back the way this one came.
    void reply(CustomPacketPayload payload);

    PacketFlow flow();
}
