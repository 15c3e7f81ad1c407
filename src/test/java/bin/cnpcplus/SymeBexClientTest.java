/*
 * Client-side checks run on the test host. The first test reads the mod's registrations: which
 * menu types have screens, the config screen extension and the creative tab's items in order. It
 * then runs every reload listener against a client whose resources come from the class path and
 * expects ClientShaders.MANAGER to be replaced. The second posts a logout and expects the smelting
 * and station recipe caches to be emptied, then closes trader screens for two NPCs and checks the
 * GUI scale.
 */
package bin.cnpcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import bin.cnpcplus.smelting.SmeltingClientData;
import bin.cnpcplus.smelting.SmeltingMenus;
import bin.cnpcplus.smelting.SmeltingRecipeData;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import noppes.npcs.containers.ContainerNPCTrader;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiBasicContainer;
import org.junit.jupiter.api.Test;
import top.symebex.anvil.AnvilMenus;
import top.symebex.drop.DropMenus;
import top.symebex.questtrigger.ModRegistry;
import top.symebex.shader.ClasspathResources;
import top.symebex.shader.ShaderManager;
import top.symebex.shader.client.ClientShaders;
import top.symebex.smithing.SmithingMenus;
import top.symebex.station.StationMenu;
import top.symebex.station.StationRecipes;
import top.symebex.testhost.TestHost;

class SymeBexClientTest {
    @Test
    void theClientBindsScreensTheConfigScreenAndTheTabItemsAndReloadsShaders() {
        TestHost.Mod mod = TestHost.mod();
        // Exactly these five menu types have screens bound; any extra or missing screen
        // registration fails this set comparison.
        assertEquals(Set.of(SmeltingMenus.TYPE, AnvilMenus.TYPE, SmithingMenus.TYPE, DropMenus.TYPE, StationMenu.TYPE), mod.screens().keySet());
        assertTrue(mod.container().getCustomExtension(IConfigScreenFactory.class).isPresent());
        // The tab must hold these three items in this order.
        assertEquals(List.of(ModRegistry.QUEST_TRIGGER_ITEM.get(), ModRegistry.QUEST_WAND.get(), ModRegistry.FACTION_WAND.get()),
                mod.creativeTab().stream().map(ItemStack::getItem).toList());

        // A client whose resources are the test class path; the reload reads the shader definitions from it.
        Minecraft mc = new Minecraft(854, 480, new ClasspathResources());
        ShaderManager before = ClientShaders.MANAGER;
        // Each listener is cast to ResourceManagerReloadListener, so a listener of any other kind
        // fails the test with a ClassCastException.
        mod.reloadListeners().forEach(l -> ((ResourceManagerReloadListener) l).onResourceManagerReload(mc.getResourceManager()));
        // The reload must build a new manager and not only update the old one.
        assertNotSame(before, ClientShaders.MANAGER);
    }

    @Test
    void loggingOutClearsTheRecipeCachesAndClosingATraderRestoresTheGuiScale() {
        TestHost.mod();
        // Seeds both caches, with one recipe and a selected id of 3, so the logout has something
        // to clear.
        SmeltingClientData.set(List.of(new SmeltingRecipeData()), 3);
        StationRecipes.CLIENT.put(1, List.of());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        assertTrue(SmeltingClientData.get().isEmpty());
        // -1 is the selected id the logout must leave behind.
        assertEquals(-1, SmeltingClientData.selectedId());
        assertTrue(StationRecipes.CLIENT.isEmpty());

        ServerPlayer player = TestHost.player(TestHost.startServer(), "Trader", 0);
        EntityCustomNpc trader = TestHost.npc(player.serverLevel(), 0, 64, 0);
        // Only this NPC gets role 1, and the plain one keeps its default role; the two Closing
        // events differ only in which NPC their container points to.
        trader.advanced.setRole(1);
        EntityCustomNpc plain = TestHost.npc(player.serverLevel(), 2, 64, 0);
        Window window = Minecraft.getInstance().getWindow();
        window.setGuiScale(3);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(new GuiBasicContainer<>(
                new ContainerNPCTrader(1, player.getInventory(), plain.getId()), player.getInventory(), Component.empty())));
        // Closing a trader container for the NPC without role 1 leaves the scale of 3 set by hand.
        assertEquals(3, window.getGuiScale());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(new GuiBasicContainer<>(
                new ContainerNPCTrader(2, player.getInventory(), trader.getId()), player.getInventory(), Component.empty())));
        // For the role-1 NPC, closing sets the scale back to the one computed from the player's
        // guiScale option with forced unicode off.
        assertEquals(window.calculateScale(Minecraft.getInstance().options.guiScale().get(), false), window.getGuiScale());
    }
}
