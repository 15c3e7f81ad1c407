/*
 * Runs client-only setup on the mod event bus. It binds the anvil recipes menu type to its screen,
 * and it empties the client's anvil data whenever the player logs out.
 */
package top.symebex.anvil.client;

import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import top.symebex.anvil.AnvilMenus;

@Mod.EventBusSubscriber(modid = "symebex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AnvilClientRegistry {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Screen binding goes through enqueueWork so it runs on the main thread rather than during
        // parallel mod setup.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(AnvilMenus.ANVIL_RECIPES.get(), GuiNpcAnvilRecipes::new);
        });
        // This listener is on the Forge game bus, not the mod bus. The list cached from one server
        // is therefore empty before the next session starts.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                AnvilClientData.set(List.of()));
    }
}
