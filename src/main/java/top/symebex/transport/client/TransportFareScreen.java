/*
 * Lets the player edit a fare: a 3x3 grid of cost stacks, an on/off toggle, and a copy of the
 * player's inventory used only as a palette. Clicks move a stack held on the pointer between the
 * grid and the cursor, as in a container, but taking from the inventory copies the stack and
 * leaves the inventory unchanged. Done passes the grid through TransportFare.save to the save
 * consumer and returns to the parent; Cancel returns without saving.
 */
package top.symebex.transport.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import top.symebex.transport.TransportFare;

final class TransportFareScreen extends Screen {
    private static final String KEY = "symebex.transporter.fare.";
    private final Screen parent;
    private final Consumer<CompoundTag> save;
    /**
     * Nine cost stacks edited in place; render and clicks use indices 0 to 8 and call set, so
     * TransportFare.items must return a mutable list of at least nine.
     */
    private final List<ItemStack> costs;
    private boolean enabled;
    /**
     * The stack held on the pointer, kept apart from the player's real cursor and inventory.
     */
    private ItemStack carried = ItemStack.EMPTY;

    TransportFareScreen(Screen parent, CompoundTag fare, Consumer<CompoundTag> save) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
        this.save = save;
        this.costs = TransportFare.items(fare, Minecraft.getInstance().level.registryAccess());
        this.enabled = fare.getBoolean("Enabled");
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(toggleLabel(),
                button -> {
                    enabled = !enabled;
                    button.setMessage(toggleLabel());
                }).bounds(width / 2 + 38, top() + 45, 85, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> {
            // An enabled fare whose cost slots are all empty is not saved; Done does nothing until
            // a cost is set or the fare is turned off.
            if (enabled && costs.stream().allMatch(ItemStack::isEmpty)) {
                return;
            }
            save.accept(TransportFare.save(enabled, costs, minecraft.level.registryAccess()));
            onClose();
        }).bounds(width / 2 - 81, top() + 181, 78, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 + 3, top() + 181, 78, 20).build());
    }

    private Component toggleLabel() {
        return Component.translatable(KEY + (enabled ? "enabled" : "disabled"));
    }

    private int top() {
        // The panel is 208 px tall and centred vertically, and every y offset in this screen is
        // measured from here.
        return (height - 208) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int center = width / 2;
        int panelTop = top();
        graphics.fill(center - 132, panelTop, center + 132, panelTop + 208, 0xFF101010);
        graphics.fill(center - 131, panelTop + 1, center + 131, panelTop + 207, 0xFF555555);
        graphics.fill(center - 131, panelTop + 1, center + 129, panelTop + 205, 0xFFFFFFFF);
        graphics.fill(center - 129, panelTop + 3, center + 129, panelTop + 205, 0xFFC6C6C6);
        graphics.drawString(font, title, center - 122, panelTop + 9, 0x404040, false);
        graphics.drawString(font, Component.translatable("container.inventory"), center - 80, panelTop + 80, 0x404040, false);

        ItemStack hovered = ItemStack.EMPTY;
        // Indices 0 to 8 are the fee grid and 9 to 44 the 36 inventory samples; e.g. i = 40 is
        // sample 31, column 4 of the fourth row, which gets the 4 px hotbar gap and so sits at
        // offset 149.
        for (int i = 0; i < 45; i++) {
            boolean fee = i < 9;
            int index = fee ? i : i - 9;
            int columns = fee ? 3 : 9;
            // Grids are centred on the screen, since columns * 9 is half a grid's width at 18 px
            // per slot.
            int x = center - columns * 9 + index % columns * 18;
            int y = panelTop + (fee ? 22 : 91) + index / columns * 18
                    + (!fee && index >= 27 ? 4 : 0);
            ItemStack stack = fee ? costs.get(index) : inventorySample(index);
            graphics.fill(x, y, x + 18, y + 18, 0xFFFFFFFF);
            graphics.fill(x, y, x + 17, y + 17, 0xFF373737);
            graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
            boolean highlight = mouseX > x && mouseX < x + 17 && mouseY > y && mouseY < y + 17;
            if (highlight) {
                graphics.fill(x + 1, y + 1, x + 17, y + 17, 0x70FFFFFF);
            }
            graphics.renderItem(stack, x + 1, y + 1);
            graphics.renderItemDecorations(font, stack, x + 1, y + 1);
            if (highlight) {
                hovered = stack;
            }
        }
        boolean empty = enabled && costs.stream().allMatch(ItemStack::isEmpty);
        Component hint = Component.translatable(KEY + (empty ? "empty" : "help"));
        graphics.drawString(font, hint, center - font.width(hint) / 2, panelTop + 170, empty ? 0x9F2020 : 0x404040, false);
        super.render(graphics, mouseX, mouseY, partialTick);
        // The held stack is drawn last and moved forward in depth so it shows above items and
        // widgets; no tooltip is drawn while holding one.
        if (!carried.isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 250.0F);
            graphics.renderItem(carried, mouseX - 8, mouseY - 8);
            graphics.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
            graphics.pose().popPose();
        } else if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only left (0) and right (1) clicks move stacks; in each branch left moves the whole
        // stack and right moves half or one.
        if (button != 0 && button != 1) {
            return super.mouseClicked(x, y, button);
        }
        int fee = slotAt(x, y, 3, 3, 22);
        if (fee >= 0) {
            ItemStack existing = costs.get(fee);
            if (carried.isEmpty()) {
                // Picking up: left takes the whole stack, right takes half rounded up, so 5 gives
                // 3 and leaves 2, since split shrinks the slot's stack in place.
                carried = existing.split(button == 0 ? existing.getCount() : (existing.getCount() + 1) / 2);
            } else if (existing.isEmpty()) {
                // Placing into an empty slot: left drops everything, right drops one.
                costs.set(fee, carried.split(button == 0 ? carried.getCount() : 1));
            } else if (ItemStack.isSameItemSameComponents(carried, existing)) {
                // Merging is limited by the room left in the slot: 60 of a 64-stack takes 4 of a
                // held 10, leaving 6 on the pointer.
                int moved = Math.min(button == 0 ? carried.getCount() : 1,
                        existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                carried.shrink(moved);
            } else if (button == 0) {
                costs.set(fee, carried);
                carried = existing;
            }
            return true;
        }
        int sample = slotAt(x, y, 9, 3, 91);
        // The hotbar row is hit-tested on its own at offset 149 because of its 4 px gap, and maps
        // to samples 27 to 35.
        int hotbar = slotAt(x, y, 9, 1, 149);
        if (hotbar >= 0) {
            sample = 27 + hotbar;
        }
        if (sample >= 0) {
            ItemStack stack = inventorySample(sample);
            // A sample is copied, with right click taking half rounded up, so the real inventory
            // stack is left as it is.
            carried = stack.copyWithCount(button == 0 ? stack.getCount() : (stack.getCount() + 1) / 2);
            return true;
        }
        if (super.mouseClicked(x, y, button)) {
            return true;
        }
        // A click outside every slot and widget drops the held stack.
        carried = ItemStack.EMPTY;
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double delta) {
        int fee = slotAt(x, y, 3, 3, 22);
        if (fee < 0 || delta == 0.0 || costs.get(fee).isEmpty()) {
            return false;
        }
        ItemStack stack = costs.get(fee);
        stack.setCount(Math.max(1, Math.min(stack.getMaxStackSize(),
                stack.getCount() + (delta > 0.0 ? 1 : -1))));
        return true;
    }

    // Screen order is the three main inventory rows first, then the hotbar.
    private ItemStack inventorySample(int index) {
        // Indices 0 to 26 map to inventory slots 9 to 35 and 27 to 35 wrap to hotbar slots 0 to 8,
        // e.g. 27 gives 36 % 36 = 0.
        return minecraft.player.getInventory().getItem((index + 9) % 36);
    }

    /**
     * Returns the index in a grid centred horizontally and starting offset px below the panel top,
     * or -1 outside it; in the fee grid, 20 px right and 40 px down gives row 2, column 1, index
     * 7.
     */
    private int slotAt(double x, double y, int columns, int rows, int offset) {
        x -= width / 2 - columns * 9;
        y -= top() + offset;
        if (x < 0 || x >= columns * 18 || y < 0 || y >= rows * 18) {
            return -1;
        }
        return (int) y / 18 * columns + (int) x / 18;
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
