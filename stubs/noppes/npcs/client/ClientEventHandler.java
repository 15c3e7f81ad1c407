// Stand-in for the NPC mod's ClientEventHandler: only what this project uses.
package noppes.npcs.client;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import noppes.npcs.CustomNpcs;
import noppes.npcs.client.gui.player.tabs.InventoryTabFactions;
import noppes.npcs.client.gui.player.tabs.InventoryTabQuests;
import noppes.npcs.client.gui.player.tabs.InventoryTabVanilla;

// Client events of the mod.
public class ClientEventHandler {
    // Adds the mod's tabs above the player's inventory.
    @SubscribeEvent
    public void guiPostInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen) || !CustomNpcs.InventoryGuiEnabled) {
            return;
        }
        event.addListener(new InventoryTabVanilla().init(screen));
        event.addListener(new InventoryTabFactions().init(screen));
        event.addListener(new InventoryTabQuests().init(screen));
    }
}
