// Stand-in for the NPC mod's GuiMenuTopIconButton: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A menu tab showing an item icon.
public class GuiMenuTopIconButton extends GuiMenuTopButton {
    private final ItemStack item;

    public GuiMenuTopIconButton(IGuiInterface gui, int id, int x, int y, String label, ItemStack item) {
        super(gui, id, x, y, label);
        this.item = item;
        setWidth(28);
        setHeight(28);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        hover = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + getWidth() && mouseY < getY() + getHeight();
        graphics.renderItem(item, getX() + 6, getY() + 6);
    }
}
