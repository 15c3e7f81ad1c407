/*
 * On client logout, clears the cached villager trades and switches edit mode off. This keeps
 * neither one from carrying over into the next world or server joined.
 */
package top.symebex.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import top.symebex.villagertrade.EditMode;
import top.symebex.villagertrade.TradeDataStore;

/** Client-side hook: drop cached trades and edit-mode state when leaving a world/server. */
@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class VillagerTradeClientEvents {
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TradeDataStore.clearClientCache();
        EditMode.active = false;
    }
}
