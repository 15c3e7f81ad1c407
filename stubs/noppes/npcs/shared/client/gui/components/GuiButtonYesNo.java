// Stand-in for the NPC mod's GuiButtonYesNo: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A no/yes toggle.
public class GuiButtonYesNo extends GuiButtonNop {
    public GuiButtonYesNo(IGuiInterface gui, int id, int x, int y, int width, int height, boolean value) {
        super(gui, id, x, y, width, height, new String[] {"gui.no", "gui.yes"}, value ? 1 : 0);
    }
}
