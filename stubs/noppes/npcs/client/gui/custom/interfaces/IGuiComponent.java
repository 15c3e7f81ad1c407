// Stand-in for the NPC mod's IGuiComponent: only what this project uses.
package noppes.npcs.client.gui.custom.interfaces;

import net.minecraft.client.gui.GuiGraphics;

// A part of a custom gui, known by its id.
public interface IGuiComponent {
    int getID();

    void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks);
}
