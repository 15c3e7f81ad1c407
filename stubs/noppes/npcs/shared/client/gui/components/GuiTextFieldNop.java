// Stand-in for the NPC mod's GuiTextFieldNop: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// A text field of the NPC mod. One field at a time is the active one; losing focus clamps numbers
// and tells the listener.
public class GuiTextFieldNop extends EditBox {
    private static GuiTextFieldNop activeTextfield;

    public int id;
    public boolean enabled = true;
    public boolean numbersOnly;
    public boolean floatsOnly;
    public ITextfieldListener listener;
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private int def;
    private float minFloat = -Float.MAX_VALUE;
    private float maxFloat = Float.MAX_VALUE;
    private float defFloat;

    public GuiTextFieldNop(int id, Screen parent, int x, int y, int width, int height, String text) {
        super(Minecraft.getInstance().font, x, y, width, height, Component.empty());
        this.id = id;
        setMaxLength(500);
        setValue(text == null ? "" : text);
        if (parent instanceof ITextfieldListener l) {
            listener = l;
        }
    }

    public static GuiTextFieldNop getActive() {
        return activeTextfield;
    }

    public static boolean isAnyActive() {
        return activeTextfield != null;
    }

    // Takes focus from the active field, which then handles its value.
    public static void unfocus() {
        GuiTextFieldNop previous = activeTextfield;
        activeTextfield = null;
        if (previous != null) {
            previous.setFocused(false);
            previous.unFocused();
        }
    }

    @Override
    public void setFocused(boolean focused) {
        if (focused) {
            if (activeTextfield != this) {
                unfocus();
                activeTextfield = this;
            }
            super.setFocused(true);
        } else {
            super.setFocused(false);
            if (activeTextfield == this) {
                activeTextfield = null;
                unFocused();
            }
        }
    }

    // Clamps a number field to its bounds, then tells the listener.
    public void unFocused() {
        if (numbersOnly) {
            if (getValue().isEmpty() || !isInteger()) {
                setValue(Integer.toString(def));
            } else {
                setValue(Integer.toString(Math.max(min, Math.min(max, getInteger()))));
            }
        } else if (floatsOnly) {
            if (getValue().isEmpty() || !isFloat()) {
                setValue(Float.toString(defFloat));
            } else {
                setValue(Float.toString(Math.max(minFloat, Math.min(maxFloat, getFloat()))));
            }
        }
        if (listener != null) {
            listener.unFocused(this);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!enabled || !visible) {
            return false;
        }
        boolean inside = mouseX >= getX() && mouseX < getX() + getWidth() && mouseY >= getY()
                && mouseY < getY() + getHeight();
        if (!inside) {
            if (isFocused()) {
                setFocused(false);
            }
            return false;
        }
        setFocused(true);
        super.mouseClicked(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!enabled) {
            return false;
        }
        if (numbersOnly && !(Character.isDigit(c) || c == '-')) {
            return false;
        }
        if (floatsOnly && !(Character.isDigit(c) || c == '-' || c == '.')) {
            return false;
        }
        return super.charTyped(c, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return enabled && super.keyPressed(key, scanCode, modifiers);
    }

    public GuiTextFieldNop setNumbersOnly() {
        numbersOnly = true;
        return this;
    }

    public GuiTextFieldNop setFloatsOnly() {
        floatsOnly = true;
        return this;
    }

    public void setMinMaxDefault(int min, int max, int def) {
        this.min = min;
        this.max = max;
        this.def = def;
    }

    public void setMinMaxDefault(float min, float max, float def) {
        this.minFloat = min;
        this.maxFloat = max;
        this.defFloat = def;
    }

    public boolean isInteger() {
        try {
            Integer.parseInt(getValue().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getInteger() {
        try {
            return Integer.parseInt(getValue().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isFloat() {
        try {
            Float.parseFloat(getValue().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public float getFloat() {
        try {
            return Float.parseFloat(getValue().trim());
        } catch (NumberFormatException e) {
            return defFloat;
        }
    }

    public int getTextColor() {
        return enabled ? 0xE0E0E0 : 0x707070;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
    }
}
