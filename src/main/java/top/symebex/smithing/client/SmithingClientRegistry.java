/*
 * Client-side game event handlers for smithing. Logging out empties SmithingClientData, so the
 * recipe screen's constructor requests a fresh list the next time it opens. A recipe sync
 * refreshes the open menu.
 */
package top.symebex.smithing.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;

import top.symebex.smithing.SmithingMenuAccess;

/** 客户端事件订阅：登出时清空锻造配方数据缓存，配方更新时刷新已打开的锻造菜单 */
@EventBusSubscriber(
        modid = "symebex",
        bus = EventBusSubscriber.Bus.GAME,
        value = Dist.CLIENT
)
public class SmithingClientRegistry {

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SmithingClientData.set(List.of());
    }

    /**
     * 配方同步后，若玩家当前打开的是锻造菜单则刷新其配方。
     */
    @SubscribeEvent
    public static void onRecipesUpdated(RecipesUpdatedEvent event) {
        LocalPlayer player =
                Minecraft.getInstance().player;
        // Only a menu implementing SmithingMenuAccess is refreshed; with no player, or with any
        // other menu open, the event is ignored.
        if (player != null && player.containerMenu instanceof SmithingMenuAccess menu) {
            menu.symebex$refreshRecipes();
        }
    }
}
