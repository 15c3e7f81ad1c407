// Stand-in for Minecraft's MerchantScreen: seven offer buttons over a scrollable offer list; picking one selects it in the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final ResourceLocation VILLAGER_LOCATION = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/villager.png");
    private static final int NUMBER_OF_OFFER_BUTTONS = 7;
    private static final Component TRADES_LABEL = Component.translatable("merchant.trades");
    private int shopItem;
    private final TradeOfferButton[] tradeOfferButtons = new TradeOfferButton[NUMBER_OF_OFFER_BUTTONS];
    int scrollOff;
    private boolean isDragging;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 276;
        this.inventoryLabelX = 107;
    }

    // Selects the picked offer in the menu, which moves its cost items into the trade slots.
    private void postButtonClick() {
        menu.setSelectionHint(shopItem);
        // Minecraft also sends the chosen index to the server here; this stub sends nothing, so
        // only the client menu changes.
        menu.tryMoveItems(shopItem);
    }

    @Override
    protected void init() {
        super.init();
        int top = topPos + 16 + 2;
        for (int i = 0; i < NUMBER_OF_OFFER_BUTTONS; i++) {
            tradeOfferButtons[i] = addRenderableWidget(new TradeOfferButton(leftPos + 5, top, i, button -> {
                if (button instanceof TradeOfferButton offerButton) {
                    shopItem = offerButton.getIndex() + scrollOff;
                    postButtonClick();
                }
            }));
            top += 20;
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 49 + imageWidth / 2 - font.width(title) / 2, 6, 4210752, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 4210752, false);
        graphics.drawString(font, TRADES_LABEL, 5 - font.width(TRADES_LABEL) / 2 + 48, 6, 4210752, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(VILLAGER_LOCATION, leftPos, topPos, 0, 0.0F, 0.0F, imageWidth, imageHeight, 512, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int offers = menu.getOffers().size();
        for (TradeOfferButton button : tradeOfferButtons) {
            if (button != null) {
                button.visible = button.index < offers;
            }
        }
        // Only button visibility is updated; unlike Minecraft, no offer items, prices, scroll bar
        // or tooltips are drawn.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private boolean canScroll(int offers) {
        return offers > NUMBER_OF_OFFER_BUTTONS;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int offers = menu.getOffers().size();
        if (canScroll(offers)) {
            int max = offers - NUMBER_OF_OFFER_BUTTONS;
            scrollOff = Math.max(0, Math.min(max, (int) (scrollOff - scrollY)));
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        int offers = menu.getOffers().size();
        if (isDragging) {
            int top = topPos + 18;
            int bottom = top + 139;
            int max = offers - NUMBER_OF_OFFER_BUTTONS;
            float position = ((float) mouseY - top - 13.5F) / ((bottom - top) - 27.0F);
            position = position * max + 0.5F;
            scrollOff = Math.max(0, Math.min(max, (int) position));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        isDragging = false;
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        // The scroll bar column, 6 px wide and 139 px tall.
        if (canScroll(menu.getOffers().size()) && mouseX > left + 94 && mouseX < left + 94 + 6
                && mouseY > top + 18 && mouseY <= top + 18 + 139 + 1) {
            isDragging = true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    class TradeOfferButton extends Button {
        final int index;

        public TradeOfferButton(int x, int y, int index, Button.OnPress onPress) {
            super(x, y, 88, 20, Component.empty(), onPress, DEFAULT_NARRATION);
            this.index = index;
            this.visible = false;
        }

        public int getIndex() {
            return index;
        }
    }
}
