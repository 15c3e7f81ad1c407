// Stand-in for the NPC mod's ISliderListener: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

import noppes.npcs.shared.client.gui.components.GuiSliderNop;

public interface ISliderListener {
    void mouseDragged(GuiSliderNop slider);

    void mousePressed(GuiSliderNop slider);

    void mouseReleased(GuiSliderNop slider);
}
