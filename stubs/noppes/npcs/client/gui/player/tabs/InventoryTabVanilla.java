// Stand-in for the NPC mod's InventoryTabVanilla: only what this project uses.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// The tab of the vanilla inventory, above the inventory screen; it is the open one there.
public class InventoryTabVanilla extends InventoryTab {
    public InventoryTabVanilla() {
        super(0, Component.translatable("container.inventory"));
    }

    public InventoryTabVanilla init(Screen screen) {
        place(screen);
        active = false;
        return this;
    }

    @Override
    public void onPress() {
    }
}
