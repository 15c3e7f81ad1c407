/*
 * Client-side setup for the station. It links StationMenu.TYPE to StationScreen during client
 * setup, on the queue given by enqueueWork. It also clears StationRecipes.CLIENT when the player
 * logs out, so recipes do not carry over to the next server.
 */
package top.symebex.station;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only registrations for the station. */
@Mod.EventBusSubscriber(modid = "symebex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StationClientRegistry {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(StationMenu.TYPE.get(),
                (MenuScreens.ScreenConstructor<StationMenu, StationScreen>) StationScreen::new));
        // This listener goes on the game event bus, not the mod bus this class subscribes to,
        // because logout is a game event.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                StationRecipes.CLIENT.clear());
    }
}
