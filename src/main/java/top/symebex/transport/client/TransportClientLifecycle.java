/*
 * Clears the whole client transport cache when the client player logs out, so metadata, textures
 * and listeners from one connection do not carry over to the next.
 */
package top.symebex.transport.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class TransportClientLifecycle {
    private TransportClientLifecycle() {
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TransportClientCache.clear();
    }
}
