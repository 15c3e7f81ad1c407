/*
 * Wires up the client side of the mod. The loader runs the constructor with the mod's container.
 * The constructor attaches a config screen factory and the shader, clone editor, overlay, logout
 * and tick listeners to the game event bus. The static methods marked @SubscribeEvent are
 * subscribed through the class annotation. On logout the smelting and station recipe caches are
 * emptied, and when a trader screen closes the GUI scale is restored.
 */
package bin.cnpcplus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import noppes.npcs.CustomTabs;

import top.symebex.clone.client.CloneEditorClient;
import top.symebex.questtrigger.ModRegistry;
import top.symebex.shader.client.ClientShaders;

// Client-only mod entrypoint; NeoForge instantiates this class only on the
// physical client.
@Mod(value = "symebex", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public class SymeBexClient {

    /** Adds the quest trigger item and the wands to the cnpcs creative tab. */
    @SubscribeEvent
    public static void questTriggerTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each creative tab being built, so comparing against the cnpcs
        // tab keeps these items out of every other tab; items appear in the order they are
        // accepted, the trigger item first and then the two wands.
        if (event.getTab() == CustomTabs.CNPCS.get())
            event.accept(ModRegistry.QUEST_TRIGGER_ITEM.get());
        if (event.getTab() == CustomTabs.CNPCS.get()) {
            event.accept(ModRegistry.QUEST_WAND.get());
            event.accept(ModRegistry.FACTION_WAND.get());
        }
    }

    /**
     * Registering ConfigurationScreen::new as the config screen factory lets the mod list open a
     * generic screen built from the mod's registered configs.
     */
    public SymeBexClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Client-only listeners for shaders, the clone editor and the world overlays.
        NeoForge.EVENT_BUS.register(ClientShaders.class);
        NeoForge.EVENT_BUS.register(CloneEditorClient.class);
        // addListener infers the event type from each referenced method's parameter, so these
        // static render methods need no annotation.
        NeoForge.EVENT_BUS.addListener(top.symebex.wand.client.WandHitboxOverlay::render);
        NeoForge.EVENT_BUS.addListener(top.symebex.wand.client.WandPathOverlay::render);
        NeoForge.EVENT_BUS.addListener(top.symebex.questtrigger.client.QuestTriggerOverlay::onRenderLevelStage);
        // Drops the cached recipe lists on logout.
        NeoForge.EVENT_BUS.addListener(SymeBexClient::clearRecipeLists);
        // Ticks the button feedback state.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientTickEvent.Post event) ->
            top.symebex.client.gui.ButtonFeedback.tick());
    }

    /**
     * Both caches are reached through static members, so without this reset a later session would
     * still hold the previous server's recipes; the smelting cache is set to an empty list with
     * -1.
     */
    private static void clearRecipeLists(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        bin.cnpcplus.smelting.SmeltingClientData.set(java.util.List.of(), -1);
        top.symebex.station.StationRecipes.CLIENT.clear();
    }

    /**
     * Restores the GUI scale from the options when a trader container screen
     * closes.
     */
    @SubscribeEvent
    public static void restoreTraderScale(ScreenEvent.Closing event) {
        // Only a GuiBasicContainer whose menu gets a non-null result from TraderGrid.role counts
        // as a trader screen; any other closing screen leaves the scale as it is.
        if (!(event.getScreen() instanceof noppes.npcs.shared.client.gui.components.GuiBasicContainer<?> gui)
            || bin.cnpcplus.trader.TraderGrid.role(gui.getMenu()) == null)
            return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        com.mojang.blaze3d.platform.Window window = mc.getWindow();
        // The scale is recomputed from the player's guiScale option and the unicode setting, so
        // any scale set while the trader screen was open is undone.
        window.setGuiScale(window.calculateScale(mc.options.guiScale().get(), mc.isEnforceUnicode()));
    }

    @SubscribeEvent
    public static void registerScreens(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
        event.register(bin.cnpcplus.smelting.SmeltingMenus.TYPE, bin.cnpcplus.smelting.client.SmeltingScreen::new);
        event.register(top.symebex.anvil.AnvilMenus.TYPE, top.symebex.anvil.client.GuiNpcAnvilRecipes::new);
        event.register(top.symebex.smithing.SmithingMenus.TYPE, top.symebex.smithing.client.GuiNpcSmithingRecipes::new);
        event.register(top.symebex.drop.DropMenus.TYPE, top.symebex.drop.client.GuiDropRecipes::new);
        event.register(top.symebex.station.StationMenu.TYPE, top.symebex.station.StationScreen::new);
    }

    // Reloads all client shaders whenever resources reload.
    @SubscribeEvent
    public static void reloadShaders(net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent event) {
        // The cast gives the lambda a target type: ResourceManagerReloadListener has a single
        // abstract method that takes the resource manager, so the lambda fits it and
        // registerReloadListener accepts it.
        event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener)
            manager -> ClientShaders.reloadAll());
    }

}
