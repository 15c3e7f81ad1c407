// Stand-in for the NPC mod's GuiMenuTopButton: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A tab of the menu bar above the NPC pages. The tab of the open page is "active" and takes no clicks.
public class GuiMenuTopButton extends GuiButtonNop {
    // The open tab's flag, beside the widget's own: the widget stays active.
    public boolean active;
    public boolean hover;
    public GuiButtonNop rightClick;

    public GuiMenuTopButton(IGuiInterface gui, int id, int x, int y, String label) {
        super(gui, id, x, y, 0, 20, label);
        init();
    }

    public GuiMenuTopButton(IGuiInterface gui, int id, int x, int y, String label, Button.OnPress action) {
        super(gui, id, x, y, 0, 20, label, action);
        init();
    }

    private void init() {
        setWidth(Math.max(20, getMessage().getString().length() * 6 + 12));
    }

    public GuiMenuTopButton(IGuiInterface gui, int id, GuiMenuTopButton parent, String label) {
        this(gui, id, parent.getX() + parent.getWidth(), parent.getY(), label);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        hover = visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + getWidth()
                && mouseY < getY() + getHeight();
        if (button == 0 && !active && visible && hover) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        super.onClick(mouseX, mouseY);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        hover = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + getWidth() && mouseY < getY() + getHeight();
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
    }
}
