/*
 * A 20×20 inventory-style slot button. The icon can be swapped with setItem and highlighted with
 * setSelected. A pale outline is drawn when the button is selected, focused or hovered. On hover
 * it shows either a fixed text tooltip or the item's own tooltip.
 */
package top.symebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

final class GuiQuestItemSlotButton extends GuiButtonNop {
    private ItemStack icon;
    private final Component tooltip;
    private boolean selected;

    GuiQuestItemSlotButton(IGuiInterface gui, int id, int x, int y, ItemStack icon, Component tooltip) {
        super(gui, id, x, y, 20, 20, " ");
        this.icon = icon;
        this.tooltip = tooltip;
    }

    void setItem(ItemStack item) { icon = item; }
    void setSelected(boolean value) { selected = value; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        int x = getX(), y = getY(), size = 20;
        g.fill(x, y, x + size, y + size, 0xFF373737);
        // The three nested fills leave a dark 1-pixel edge on the top and left, a white edge on
        // the bottom and right, and a grey interior that lightens on hover or focus.
        g.fill(x + 1, y + 1, x + size, y + size, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1,
                isHoveredOrFocused() ? 0xFFA0A0A0 : 0xFF8B8B8B);
        if (!icon.isEmpty()) g.renderItem(icon, x + 2, y + 2);
        if (selected || isFocused())
            g.renderOutline(x - 1, y - 1, size + 2, size + 2, 0xFFF4F0DC);
        if (isHovered()) {
            // An empty slot shows the given text when there is some. Otherwise the item's tooltip
            // is drawn.
            if (icon.isEmpty() && tooltip != null)
                g.renderTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
            else
                g.renderTooltip(Minecraft.getInstance().font, icon, mouseX, mouseY);
            g.renderOutline(x, y, size, size, 0xFFF4F0DC);
        }
    }
}
