// Stand-in for the NPC mod's GuiButtonNop: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A button of the NPC mod. With display options a click cycles through them; then the gui's
// buttonEvent (or the given press action) runs.
public class GuiButtonNop extends Button {
    public int id;
    public IGuiInterface gui;
    public boolean shown = true;
    protected String[] display;
    private int displayValue;
    private final Button.OnPress action;

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String label,
            Button.OnPress action) {
        super(x, y, width, height, Component.translatable(label == null ? "" : label), action, Button.DEFAULT_NARRATION);
        this.gui = gui;
        this.id = id;
        this.action = action;
    }

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String label) {
        this(gui, id, x, y, width, height, label, GuiButtonNop::sendEvent);
    }

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String label, boolean enabled) {
        this(gui, id, x, y, width, height, label);
        this.active = enabled;
    }

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String[] display, int value) {
        this(gui, id, x, y, width, height, display.length == 0 ? "" : display[Math.max(0, Math.min(value, display.length - 1))]);
        this.display = display;
        this.displayValue = display.length == 0 ? 0 : Math.max(0, Math.min(value, display.length - 1));
    }

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, String label) {
        this(gui, id, x, y, 200, 20, label);
    }

    private static void sendEvent(Button button) {
        GuiButtonNop nop = (GuiButtonNop) button;
        if (nop.gui != null) {
            nop.gui.buttonEvent(nop);
        }
    }

    // Cycles the shown option, then runs the press action.
    @Override
    public void onClick(double mouseX, double mouseY) {
        if (display != null && display.length > 0) {
            setDisplay((displayValue + 1) % display.length);
        }
        action.onPress(this);
    }

    @Override
    public void onPress() {
        onClick(0, 0);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!shown || !visible) {
            return;
        }
        int x = getX();
        int y = getY();
        // This stub draws a flat grey box with centred text in place of the textured button that
        // the mod draws.
        graphics.fill(x, y, x + getWidth(), y + getHeight(), active ? 0xFF8B8B8B : 0xFF5A5A5A);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + getWidth() / 2,
                y + (getHeight() - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public int getValue() {
        return displayValue;
    }

    public void setDisplay(int value) {
        displayValue = value;
        if (display != null && value >= 0 && value < display.length) {
            setMessage(Component.translatable(display[value]));
        }
    }

    public void setDisplayText(String text) {
        if (display != null && displayValue >= 0 && displayValue < display.length) {
            display[displayValue] = text;
        }
        setMessage(Component.translatable(text));
    }

    public void setEnabled(boolean enabled) {
        this.active = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
