/*
 * Listens on the client game bus and empties the drop-recipe cache at logout, so the next time the
 * recipe screen opens it finds no cache and asks the server for a full list.
 */
package top.symebex.drop.client;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "symebex", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class DropClientRegistry {

	/** 登出时清空（避免下次进图沿用旧缓存）。 */
	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		DropClientData.set(List.of());
	}
}
