/*
 * A scrolling list of NPC names with click and drag-rectangle multi-selection for the owning
 * GuiWandNpcList. mouseClicked returns false, so selection comes only through pointerDown,
 * pointerDrag and pointerUp, which share the drag fields across calls. Each selection change is
 * pushed to owner.selectionChanged. The scroll offset is read and written through the
 * WandScrollAccess accessor, and rows are 14 pixels tall throughout.
 */
package top.symebex.wand.client;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;

import top.symebex.mixin.WandScrollAccess;
import top.symebex.wand.WandTools;

final class WandNpcScroll extends GuiCustomScrollNop {
    private final GuiWandNpcList owner;
    /**
     * Selection from before the press, filled only when Ctrl is held; each click or rectangle
     * result is rebuilt on top of it.
     */
    private final Set<String> beforeDrag = new LinkedHashSet<>();
    /**
     * startY is kept in content coordinates (screen y plus scroll offset), so the anchor stays on
     * the same row while the list scrolls during a drag.
     */
    private double startX;
    private double startY;
    private double mouseX;
    private double mouseY;
    private boolean dragging;
    /**
     * Set once the pointer moves more than 3 pixels from the start; until then the press counts as
     * a plain click.
     */
    private boolean rectangle;
    /**
     * Time of the last auto-scroll step, used by render to throttle edge scrolling.
     */
    private long lastScroll;

    WandNpcScroll(GuiWandNpcList owner) {
        super(owner, 0, true);
        this.owner = owner;
        disabledSearch();
    }

    private WandScrollAccess access() {
        // The cast goes through Object because the accessor interface is not declared on this
        // class at compile time.
        return (WandScrollAccess) (Object) this;
    }

    private int offset() {
        return access().symebex$scrollY();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel motion is handled only over the list; one notch moves one 14-pixel row, clamped to
        // [0, maxScrollY].
        if (scrollY == 0 || mouseX < guiLeft || mouseX >= guiLeft + getWidth()
                || mouseY < guiTop || mouseY >= guiTop + getHeight()) return false;
        access().symebex$scrollY(Mth.clamp(offset() + (scrollY > 0 ? -14 : 14), 0,
                Math.max(0, access().symebex$maxScrollY())));
        // The rectangle anchor is in content coordinates, so the selection must be recomputed
        // after the list moves.
        if (dragging && rectangle) {
            selectRectangle();
        }
        return true;
    }

    boolean pointerDown(double x, double y, int button) {
        // Only left-button presses inside the item area count; the right 12 pixels are excluded.
        if (button != 0 || x < guiLeft + 2 || x >= guiLeft + getWidth() - 12
                || y < guiTop + 2 || y >= guiTop + getHeight() - 2) return false;
        beforeDrag.clear();
        if (Screen.hasControlDown()) beforeDrag.addAll(getSelectedList());
        mouseX = x;
        startX = x;
        mouseY = y;
        startY = y + offset();
        dragging = true;
        rectangle = false;
        lastScroll = System.nanoTime();
        // Row from content y, e.g. guiTop 20, y 50, offset 28 gives floor(57 / 14) = row 4.
        int row = (int) Math.floor((y - guiTop - 1 + offset()) / 14.0);
        Set<String> next = new LinkedHashSet<>(beforeDrag);
        if (row >= 0 && row < list.size()) {
            String name = list.get(row);
            // The clicked row is toggled against the base: with Ctrl it flips membership, and
            // without Ctrl the base is empty, so only that row ends up selected.
            if (!next.add(name)) next.remove(name);
            setSelected(name);
        } else setSelectedIndex(-1);
        setSelectedList(next);
        owner.selectionChanged();
        return true;
    }

    boolean pointerDrag(double x, double y, int button) {
        if (!dragging || button != 0) return false;
        mouseX = x;
        mouseY = y;
        // Both axes are compared in the coordinates startX and startY use, so scrolling alone can
        // also start a rectangle.
        if (Math.abs(x - startX) > 3 || Math.abs(y + offset() - startY) > 3) rectangle = true;
        if (rectangle) selectRectangle();
        return true;
    }

    boolean pointerUp(int button) {
        if (!dragging || button != 0) return false;
        cancelDrag();
        return true;
    }

    void cancelDrag() {
        rectangle = false;
        dragging = false;
        beforeDrag.clear();
    }

    private void selectRectangle() {
        Set<String> next = new LinkedHashSet<>(beforeDrag);
        // The pointer y is clamped to the list area before the offset is added, so dragging past
        // an edge selects only up to that edge.
        double currentY = Mth.clamp(mouseY, guiTop + 2, guiTop + getHeight() - 2) + offset();
        for (int i = 0; i < list.size(); i++) {
            // Row i spans the same content range that the row formula in pointerDown maps back to
            // i.
            double top = guiTop + 1 + i * 14;
            if (WandTools.intersects(startX, startY, mouseX, currentY,
                    guiLeft + 2, top, guiLeft + getWidth() - 12, top + 14)) {
                // Only additions happen here; because next restarts from beforeDrag each call,
                // rows the rectangle leaves return to their base state.
                next.add(list.get(i));
            }
        }
        setSelectedList(next);
        owner.selectionChanged();
    }

    @Override
    protected void drawItems(GuiGraphics graphics) {
        super.drawItems(graphics);
        // The outline is narrowed when a scrollbar is needed.
        int width = getWidth() - (access().symebex$maxScrollY() > 0 ? 15 : 5);
        // Ceiling division skips rows scrolled partly off the top; e.g. offset 20 starts at row 2
        // (y 12), since row 1 would sit at y -2.
        for (int i = (offset() + 13) / 14; i < list.size(); i++) {
            int y = i * 14 + 4 - offset();
            // Stops at the first row whose outline would run past the bottom.
            if (y + 12 >= getHeight()) break;
            if (owner.isIndividuallyFrozen(list.get(i))) {
                graphics.renderOutline(2, y - 3, width, 14, 0xff338dff);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While a rectangle is active, scrolling happens at most every 70 ms and only when the
        // pointer is within 12 pixels of the top or bottom edge; with edge 0 the offset is
        // unchanged but the selection is still recomputed.
        if (dragging && rectangle && System.nanoTime() - lastScroll >= 70_000_000L) {
            int edge = this.mouseY < guiTop + 12 ? -1 : this.mouseY > guiTop + getHeight() - 12 ? 1 : 0;
            access().symebex$scrollY(Mth.clamp(offset() + edge * 14, 0,
                    Math.max(0, access().symebex$maxScrollY())));
            lastScroll = System.nanoTime();
            selectRectangle();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        if (dragging && rectangle) {
            int left = (int) Mth.clamp(Math.min(startX, this.mouseX), guiLeft + 2, guiLeft + getWidth() - 12);
            int right = (int) Mth.clamp(Math.max(startX, this.mouseX), guiLeft + 2, guiLeft + getWidth() - 12);
            // The anchor is turned back into screen y by subtracting the current offset, then
            // clamped to the list area.
            int top = (int) Mth.clamp(Math.min(startY - offset(), this.mouseY), guiTop + 2, guiTop + getHeight() - 2);
            int bottom = (int) Mth.clamp(Math.max(startY - offset(), this.mouseY), guiTop + 2, guiTop + getHeight() - 2);
            graphics.fill(left, top, right, bottom, 0x3344bbdd);
            // Sizes of at least 1 keep the outline visible when the rectangle has zero width or
            // height.
            graphics.renderOutline(left, top, Math.max(1, right - left), Math.max(1, bottom - top), 0xff44bbdd);
        }
    }
}
