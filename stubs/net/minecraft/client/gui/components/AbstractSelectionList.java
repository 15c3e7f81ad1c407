// Stand-in for Minecraft's AbstractSelectionList: a scrollable list of fixed-height rows with one selected entry.
package net.minecraft.client.gui.components;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerWidget {
    protected static final int SCROLLBAR_WIDTH = 6;
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new TrackedList();
    protected boolean centerListVertically = true;
    private double scrollAmount;
    private boolean renderHeader;
    protected int headerHeight;
    private boolean scrolling;
    private E selected;
    private E hovered;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected void setRenderHeader(boolean renderHeader, int headerHeight) {
        this.renderHeader = renderHeader;
        this.headerHeight = headerHeight;
        if (!renderHeader) {
            this.headerHeight = 0;
        }
    }

    public int getRowWidth() {
        return 220;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E selected) {
        this.selected = selected;
    }

    public E getFirstElement() {
        return children.get(0);
    }

    @Override
    public final List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    public void replaceEntries(Collection<E> entries) {
        clearEntries();
        children.addAll(entries);
    }

    protected E getEntry(int index) {
        return children.get(index);
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void addEntryToTop(E entry) {
        double fromBottom = getMaxScroll() - getScrollAmount();
        children.add(0, entry);
        setScrollAmount(getMaxScroll() - fromBottom);
    }

    protected boolean removeEntryFromTop(E entry) {
        double fromBottom = getMaxScroll() - getScrollAmount();
        boolean removed = removeEntry(entry);
        setScrollAmount(getMaxScroll() - fromBottom);
        return removed;
    }

    protected int getItemCount() {
        return children.size();
    }

    protected boolean isSelectedItem(int index) {
        return Objects.equals(getSelected(), children.get(index));
    }

    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = getX() + width / 2;
        int left = center - half;
        int right = center + half;
        int offset = (int) Math.floor(mouseY - getY()) - headerHeight + (int) getScrollAmount() - 4;
        int index = offset / itemHeight;
        if (mouseX < getScrollbarPosition() && mouseX >= left && mouseX <= right && index >= 0 && offset >= 0
                && index < getItemCount()) {
            return children.get(index);
        }
        return null;
    }

    public void updateSize(int width, int height, int y) {
        setSize(width, height);
        setY(y);
        setScrollAmount(getScrollAmount());
    }

    protected int getMaxPosition() {
        return getItemCount() * itemHeight + headerHeight;
    }

    protected boolean clickedHeader(int x, int y) {
        return false;
    }

    protected void renderHeader(GuiGraphics graphics, int x, int y) {
    }

    protected void renderDecorations(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        if (renderHeader) {
            renderHeader(graphics, getRowLeft(), getY() + 4 - (int) getScrollAmount());
        }
        renderListItems(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        // Minecraft also draws the scrollbar at this point when the rows overflow the list; this
        // stub never draws one.
        renderListSeparators(graphics);
        renderDecorations(graphics, mouseX, mouseY);
    }

    /**
     * This stub draws nothing, while Minecraft blits separator lines above and below the list.
     */
    protected void renderListSeparators(GuiGraphics graphics) {
    }

    /**
     * This stub draws nothing, while Minecraft blits the list background texture behind the rows.
     */
    protected void renderListBackground(GuiGraphics graphics) {
    }

    protected void centerScrollOn(E entry) {
        setScrollAmount(children.indexOf(entry) * itemHeight + itemHeight / 2.0 - height / 2.0);
    }

    protected void ensureVisible(E entry) {
        int top = getRowTop(children.indexOf(entry));
        int above = top - getY() - 4 - itemHeight;
        if (above < 0) {
            scroll(above);
        }
        int below = getBottom() - top - itemHeight - itemHeight;
        if (below < 0) {
            scroll(-below);
        }
    }

    private void scroll(int amount) {
        setScrollAmount(getScrollAmount() + amount);
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setClampedScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    public void setScrollAmount(double amount) {
        setClampedScrollAmount(amount);
    }

    public int getMaxScroll() {
        return Math.max(0, getMaxPosition() - (height - 4));
    }

    protected void updateScrollingState(double mouseX, double mouseY, int button) {
        scrolling = button == 0 && mouseX >= getScrollbarPosition() && mouseX < getScrollbarPosition() + SCROLLBAR_WIDTH;
    }

    protected int getScrollbarPosition() {
        return getDefaultScrollbarPosition();
    }

    protected int getDefaultScrollbarPosition() {
        return getRealRowRight() + getListOutlinePadding();
    }

    private int getListOutlinePadding() {
        return 10;
    }

    protected boolean isValidMouseClick(int button) {
        return button == 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isValidMouseClick(button)) {
            return false;
        }
        updateScrollingState(mouseX, mouseY, button);
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null) {
            if (entry.mouseClicked(mouseX, mouseY, button)) {
                GuiEventListener previous = getFocused();
                if (previous != entry && previous instanceof net.minecraft.client.gui.components.events.ContainerEventHandler container) {
                    container.setFocused((GuiEventListener) null);
                }
                setFocused(entry);
                setDragging(true);
                return true;
            }
        } else if (clickedHeader((int) (mouseX - (getX() + width / 2 - getRowWidth() / 2)),
                (int) (mouseY - getY()) + (int) getScrollAmount() - 4)) {
            return true;
        }
        return scrolling;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (getFocused() != null) {
            getFocused().mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        if (button != 0 || !scrolling) {
            return false;
        }
        if (mouseY < getY()) {
            setScrollAmount(0);
        } else if (mouseY > getBottom()) {
            setScrollAmount(getMaxScroll());
        } else {
            double max = Math.max(1, getMaxScroll());
            int track = height;
            int thumb = Math.max(32, Math.min(track - 8, track * track / Math.max(1, getMaxPosition())));
            double step = Math.max(1.0, max / (track - thumb));
            setScrollAmount(getScrollAmount() + dragY * step);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(getScrollAmount() - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        super.setFocused(listener);
        int index = children.indexOf(listener);
        if (index >= 0) {
            // Minecraft also calls ensureVisible on the entry here when the last input came from
            // the keyboard; this stub selects it without scrolling.
            setSelected(children.get(index));
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= getY() && mouseY <= getBottom() && mouseX >= getX() && mouseX <= getRight();
    }

    protected void renderListItems(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        int rowHeight = itemHeight - 4;
        for (int i = 0; i < getItemCount(); i++) {
            int top = getRowTop(i);
            int bottom = getRowBottom(i);
            if (bottom >= getY() && top <= getBottom()) {
                renderItem(graphics, mouseX, mouseY, partialTick, i, left, top, rowWidth, rowHeight);
            }
        }
    }

    protected void renderItem(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int index, int left,
            int top, int width, int height) {
        E entry = getEntry(index);
        entry.renderBack(graphics, index, top, left, width, height, mouseX, mouseY,
                Objects.equals(hovered, entry), partialTick);
        if (isSelectedItem(index)) {
            int outer = isFocused() ? -1 : -8355712;
            renderSelection(graphics, top, width, height, outer, -16777216);
        }
        entry.render(graphics, index, top, left, width, height, mouseX, mouseY, Objects.equals(hovered, entry),
                partialTick);
    }

    protected void renderSelection(GuiGraphics graphics, int top, int width, int height, int outerColor,
            int innerColor) {
        int left = getX() + (this.width - width) / 2;
        int right = getX() + (this.width + width) / 2;
        graphics.fill(left, top - 2, right, top + height + 2, outerColor);
        graphics.fill(left + 1, top - 1, right - 1, top + height + 1, innerColor);
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    private int getRealRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    private int getRealRowRight() {
        return getRealRowLeft() + getRowWidth();
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) getScrollAmount() + index * itemHeight + headerHeight;
    }

    protected int getRowBottom(int index) {
        return getRowTop(index) + itemHeight;
    }

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        if (isFocused()) {
            return NarratableEntry.NarrationPriority.FOCUSED;
        }
        return hovered != null ? NarratableEntry.NarrationPriority.HOVERED : NarratableEntry.NarrationPriority.NONE;
    }

    protected E remove(int index) {
        E entry = children.get(index);
        return removeEntry(children.get(index)) ? entry : null;
    }

    protected boolean removeEntry(E entry) {
        boolean removed = children.remove(entry);
        if (removed && entry == getSelected()) {
            setSelected(null);
        }
        return removed;
    }

    protected E getHovered() {
        return hovered;
    }

    void bindEntryToSelf(Entry<E> entry) {
        entry.list = this;
    }

    /**
     * This stub adds no narration, while Minecraft narrates the hovered entry (or else the
     * selected one), its position in the list and a usage hint.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return list != null && list.getFocused() == this;
        }

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        public void renderBack(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && Objects.equals(list.getEntryAtPosition(mouseX, mouseY), this);
        }
    }

    // Binds each entry to this list as it is added.
    class TrackedList extends AbstractList<E> {
        private final List<E> delegate = new ArrayList<>();

        @Override
        public E get(int index) {
            return delegate.get(index);
        }

        @Override
        public int size() {
            return delegate.size();
        }

        @Override
        public E set(int index, E entry) {
            E previous = delegate.set(index, entry);
            bindEntryToSelf(entry);
            return previous;
        }

        @Override
        public void add(int index, E entry) {
            delegate.add(index, entry);
            bindEntryToSelf(entry);
        }

        @Override
        public E remove(int index) {
            return delegate.remove(index);
        }
    }
}
