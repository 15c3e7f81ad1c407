// Stand-in for the NPC mod's GuiLabel: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

// A line of text on a page; the label is a translation key.
public class GuiLabel extends AbstractWidget {
    public int id;
    public boolean enabled = true;
    public int color = 0x404040;
    private boolean centered;

    public GuiLabel(int id, String label, int x, int y) {
        super(x, y, Math.max(1, (label == null ? 0 : label.length()) * 6), 9, Component.translatable(label == null ? "" : label));
        this.id = id;
    }

    // The last argument is the hover text, a translation key.
    public GuiLabel(int id, String label, int x, int y, String hover) {
        this(id, label, x, y);
        if (hover != null && !hover.isEmpty()) {
            setTooltip(Tooltip.create(Component.translatable(hover)));
        }
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!enabled) {
            return;
        }
        if (centered) {
            graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY(), color);
        } else {
            graphics.drawString(Minecraft.getInstance().font, getMessage(), getX(), getY(), color, false);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
