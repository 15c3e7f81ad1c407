// Stand-in for the NPC mod's IGuiInterface: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiWrapper;

// A screen of the NPC mod: its widgets live in a GuiWrapper.
public interface IGuiInterface {
    GuiWrapper getWrapper();

    void buttonEvent(GuiButtonNop button);

    default void save() {
    }

    default boolean hasSubGui() {
        return getWrapper().subgui != null;
    }

    default Screen getSubGui() {
        return getWrapper().subgui;
    }

    default void setSubGui(Screen gui) {
        getWrapper().setSubGui(gui);
    }

    default void closeSubGui(Screen gui) {
        getWrapper().closeSubGui(gui);
    }

    default void subGuiClosed(Screen gui) {
    }
}
