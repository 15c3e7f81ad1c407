/*
 * Shows a yes/no screen asking whether to pay a fare, listing each cost item with how many the
 * player owns against how many are needed. render recomputes the requirements from the live
 * inventory every frame, so the Yes button turns on or off as items change. drawCosts is static
 * and returns whether a cost cell is hovered, so other screens can draw the same cost panel. No,
 * or closing the screen, returns to the parent screen.
 */
package top.symebex.transport.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import top.symebex.transport.TransportFare;

public final class TransportFareConfirmation extends Screen {
    private static final String KEY = "symebex.transporter.fare.";
    private static final int CELL_WIDTH = 40;
    private static final int CELL_HEIGHT = 32;
    private final Screen parent;
    private final List<ItemStack> costs;
    private final Runnable confirm;
    private Button confirmButton;

    /**
     * confirm runs on Yes without closing this screen, leaving the caller to choose what screen
     * follows.
     */
    public TransportFareConfirmation(Screen parent, String target, List<ItemStack> costs, Runnable confirm) {
        super(Component.translatable(KEY + "confirm", target));
        this.parent = parent;
        this.costs = costs;
        this.confirm = confirm;
    }

    @Override
    protected void init() {
        int y = height / 2 + 50;
        // The two buttons sit 50 px below the centre, 98 px wide each with an 8 px gap between
        // them.
        confirmButton = addRenderableWidget(Button.builder(CommonComponents.GUI_YES, button -> confirm.run())
                .bounds(width / 2 - 102, y, 98, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, button -> onClose())
                .bounds(width / 2 + 4, y, 98, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        List<TransportFare.Requirement> requirements = TransportFare.requirements(
                minecraft.player.getInventory(), costs);
        // Yes stays disabled for an empty cost list as well as when any item is short, so an empty
        // fare cannot be confirmed here.
        confirmButton.active = !requirements.isEmpty() && requirements.stream().allMatch(TransportFare.Requirement::affordable);
        List<FormattedCharSequence> titleLines = font.split(title, width - 24);
        int panelTop = height / 2 - 44;
        // Title lines stack upward from the panel top at 10 px per line, so two lines start 20 px
        // above it.
        for (int i = 0; i < titleLines.size(); i++) {
            graphics.drawCenteredString(font, titleLines.get(i), width / 2,
                    panelTop - titleLines.size() * 10 + i * 10, 0xFFFFFF);
        }
        // Widgets are drawn before the cost panel so the panel's item tooltip lands above the
        // buttons.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawCosts(graphics, font, requirements, confirmButton.active, width, width / 2, panelTop, mouseX, mouseY);
    }

    public static boolean drawCosts(GuiGraphics graphics, Font font,
                                    List<TransportFare.Requirement> requirements, boolean affordable,
                                    int width, int center, int panelTop, int mouseX, int mouseY) {
        Component heading = Component.translatable(KEY + (affordable ? "amounts" : "missing"));
        // Columns are as many 40 px cells as fit in width - 16, but no more than the number of
        // requirements and at least one; e.g. width 200 with 7 items gives min(7, 4) = 4.
        int columns = Math.min(Math.max(1, requirements.size()), Math.max(1, (width - 16) / CELL_WIDTH));
        // The panel fits whichever is wider, the cells plus padding or the heading plus padding,
        // limited to width - 8.
        int panelWidth = Mth.clamp(Math.max(columns * CELL_WIDTH + 10, font.width(heading) + 14), 1, width - 8);
        int x = Mth.clamp(center - panelWidth / 2, 4, width - panelWidth - 4);
        int panelCenter = x + panelWidth / 2;
        // Ceiling division: 7 items in 4 columns gives 2 rows, and the panel grows 32 px per row.
        int rows = (requirements.size() + columns - 1) / columns;
        int bottom = panelTop + 20 + rows * CELL_HEIGHT;
        graphics.fill(x, panelTop, x + panelWidth, bottom, 0xE6171717);
        graphics.fill(x, panelTop, x + panelWidth, panelTop + 1, affordable ? 0xFF8C8C8C : 0xFFC45B54);
        graphics.drawCenteredString(font, heading, panelCenter, panelTop + 6, affordable ? 0xFFE3E3E3 : 0xFFFFA099);

        TransportFare.Requirement hovered = null;
        for (int i = 0; i < requirements.size(); i++) {
            TransportFare.Requirement requirement = requirements.get(i);
            // rowSize is the number of cells in this item's row, so a short last row is centred on
            // its own; with 7 items and 4 columns, item 5 is in a row of 3.
            int rowSize = Math.min(columns, requirements.size() - i / columns * columns);
            int cellX = panelCenter - rowSize * CELL_WIDTH / 2 + i % columns * CELL_WIDTH;
            int cellY = panelTop + 18 + i / columns * CELL_HEIGHT;
            int iconX = cellX + 12;
            graphics.fill(iconX - 1, cellY - 1, iconX + 17, cellY + 17, 0xFF535353);
            graphics.renderItem(requirement.sample(), iconX, cellY);
            graphics.drawCenteredString(font, requirement.owned() + "/" + requirement.needed(),
                    cellX + CELL_WIDTH / 2, cellY + 19, requirement.affordable() ? 0xFFA5E4A5 : 0xFFFF8F87);
            // The hover area is the whole 40 by 32 cell, not just the icon.
            if (mouseX >= cellX && mouseX < cellX + CELL_WIDTH
                    && mouseY >= cellY && mouseY < cellY + CELL_HEIGHT) {
                hovered = requirement;
            }
        }
        if (hovered != null) {
            ItemStack stack = hovered.sample();
            // The tooltip is the item's usual tooltip with an owned/needed line added.
            ArrayList<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
            tooltip.add(Component.translatable(KEY + "amountTooltip", hovered.owned(), hovered.needed()));
            graphics.renderTooltip(font, tooltip, stack.getTooltipImage(), stack, mouseX, mouseY);
        }
        return hovered != null;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
