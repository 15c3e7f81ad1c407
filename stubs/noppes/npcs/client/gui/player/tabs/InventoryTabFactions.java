// Stand-in for the NPC mod's InventoryTabFactions: only what this project uses.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// The factions tab above the inventory screen.
public class InventoryTabFactions extends InventoryTab {
    public InventoryTabFactions() {
        super(1, Component.translatable("menu.factions"));
    }

    public InventoryTabFactions init(Screen screen) {
        place(screen);
        return this;
    }

    // The faction screen itself is not part of these stand-ins.
    @Override
    public void onPress() {
    }
}
