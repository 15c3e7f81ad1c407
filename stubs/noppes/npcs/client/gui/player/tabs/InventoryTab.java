// Stand-in helper: the common part of the NPC mod's inventory tabs.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// A 28 px tab on top of the 176 px wide inventory panel, at its index from the left.
public abstract class InventoryTab extends Button {
    private final int index;

    protected InventoryTab(int index, Component label) {
        super(0, 0, 28, 28, label, b -> { }, Button.DEFAULT_NARRATION);
        this.index = index;
    }

    protected void place(Screen screen) {
        setX((screen.width - 176) / 2 + index * 29);
        setY((screen.height - 166) / 2 - 28);
    }

    @Override
    public abstract void onPress();
}
