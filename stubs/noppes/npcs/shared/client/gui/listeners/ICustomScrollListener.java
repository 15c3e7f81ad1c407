// Stand-in for the NPC mod's ICustomScrollListener: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;

public interface ICustomScrollListener {
    void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll);

    void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll);
}
