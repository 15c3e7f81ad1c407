/*
 * Clears the client recipe cache when the player logs out. The next connection then starts empty,
 * so the editor's constructor asks the server for a fresh list.
 */
package top.symebex.anvil.client;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Client-only lifecycle for the anvil recipe cache. */
@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class AnvilClientLifecycle {

    private AnvilClientLifecycle() {}

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        AnvilClientData.set(List.of());
    }
}
