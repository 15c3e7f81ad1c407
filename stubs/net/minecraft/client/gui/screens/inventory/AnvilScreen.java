// Stand-in for Minecraft's AnvilScreen: the anvil's repair-cost label (with the "too expensive" limit of 40) and its name box.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends ItemCombinerScreen<AnvilMenu> {
    private static final ResourceLocation ANVIL_LOCATION = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/anvil.png");
    private static final Component TOO_EXPENSIVE_TEXT = Component.translatable("container.repair.expensive");
    private EditBox name;

    public AnvilScreen(AnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, ANVIL_LOCATION);
        this.titleLabelX = 60;
    }

    @Override
    protected void subInit() {
        // Unlike Minecraft, no responder is set, so typing never renames the item, and with no
        // renderFg override the box is added as an input widget but never drawn.
        name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.translatable("container.repair"));
        name.setCanLoseFocus(false);
        name.setBordered(false);
        name.setMaxLength(50);
        name.setValue("");
        addWidget(name);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        int cost = menu.getCost();
        // No early return: the method always runs to its end, whatever the cost.
        if (cost > 0) {
            int color = 8453920;
            Component text;
            // Costs from 40 up are refused outside creative mode.
            if (cost >= 40 && !minecraft.player.getAbilities().instabuild) {
                text = TOO_EXPENSIVE_TEXT;
                color = 16736352;
            } else if (!menu.getSlot(2).hasItem()) {
                text = null;
            } else {
                text = Component.translatable("container.repair.cost", cost);
                if (!menu.getSlot(2).mayPickup(minecraft.player)) {
                    color = 16736352;
                }
            }
            if (text != null) {
                int x = imageWidth - 8 - font.width(text) - 2;
                graphics.fill(x - 2, 67, imageWidth - 8, 79, 1325400064);
                graphics.drawString(font, text, x, 69, color);
            }
        }
    }
}
