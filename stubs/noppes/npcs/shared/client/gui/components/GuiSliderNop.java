// Stand-in for the NPC mod's GuiSliderNop: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import noppes.npcs.shared.client.gui.listeners.ISliderListener;

// A slider with a value from 0 to 1; its listener hears presses, drags and releases.
public class GuiSliderNop extends AbstractWidget {
    public int id;
    public float sliderValue;
    public boolean dragging;
    public ISliderListener listener;

    public GuiSliderNop(Screen parent, int id, int x, int y, int width, int height, String text, float value) {
        super(x, y, width, height, Component.translatable(text == null ? "" : text));
        this.id = id;
        this.sliderValue = Math.max(0, Math.min(1, value));
        if (parent instanceof ISliderListener l) {
            listener = l;
        }
    }

    public GuiSliderNop(Screen parent, int id, int x, int y, String text, float value) {
        this(parent, id, x, y, 150, 20, text, value);
    }

    public GuiSliderNop(Screen parent, int id, int x, int y, int width, int height, float value) {
        this(parent, id, x, y, width, height, "", value);
    }

    public void setString(String text) {
        setMessage(Component.translatable(text == null ? "" : text));
    }

    private void moveTo(double mouseX) {
        sliderValue = (float) ((mouseX - (getX() + 4)) / (getWidth() - 8));
        sliderValue = Math.max(0, Math.min(1, sliderValue));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        moveTo(mouseX);
        dragging = true;
        if (listener != null) {
            listener.mousePressed(this);
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        if (!dragging) {
            return;
        }
        moveTo(mouseX);
        if (listener != null) {
            listener.mouseDragged(this);
        }
    }

    @Override
    public void onRelease(double mouseX, double mouseY) {
        dragging = false;
        if (listener != null) {
            listener.mouseReleased(this);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        int knob = getX() + (int) (sliderValue * (getWidth() - 8));
        graphics.fill(knob, getY(), knob + 8, getY() + getHeight(), 0xFF8B8B8B);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
