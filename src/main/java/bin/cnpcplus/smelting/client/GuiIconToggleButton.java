package bin.cnpcplus.smelting.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

/**
 * An on/off button drawn as an item icon with a tooltip. Its two blank options make each click
 * flip getValue() between 0 (off) and 1 (on) before the screen's buttonEvent runs.
 */
public class GuiIconToggleButton extends GuiButtonNop {
    private final ItemStack icon;
    private final Component tooltip;
    private final int color;

    public GuiIconToggleButton(IGuiInterface gui, int id, int x, int y, int width, int height,
                               ItemStack icon, boolean on, Component tooltip) {
        this(gui, id, x, y, width, height, icon, on, tooltip, 0xFF55FF55);
    }

    public GuiIconToggleButton(IGuiInterface gui, int id, int x, int y, int width, int height,
                               ItemStack icon, boolean on, Component tooltip, int color) {
        super(gui, id, x, y, width, height, new String[]{"", ""}, on ? 1 : 0);
        this.icon = icon;
        this.tooltip = tooltip;
        this.color = color;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, 0xFF373737);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, isHovered() ? 0xFFA0A0A0 : 0xFF8B8B8B);
        g.renderItem(icon, x + (w - 16) / 2, y + (h - 16) / 2);
        // The "on" state is the coloured outline; "off" keeps the dark border only.
        if (getValue() == 1) g.renderOutline(x, y, w, h, color);
        if (isHovered() && tooltip != null)
            g.renderTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
    }
}
