// Stand-in for the NPC mod's GuiCustomScrollNop: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// A scrolling list of strings with 14 px rows, one selected row (or a set of rows when it allows
// multiple selection) and a listener told about clicks and double clicks.
public class GuiCustomScrollNop {
    private static final int ROW = 14;

    public int id;
    public int guiLeft;
    public int guiTop;
    public boolean visible = true;
    public List<String> list = new ArrayList<>();
    public ICustomScrollListener listener;
    protected int width = 176;
    protected int height = 166;
    private final boolean multipleSelection;
    private int selected = -1;
    private HashSet<String> selectedList = new HashSet<>();
    private int scrollY;
    private int maxScrollY;
    /**
     * searchable is only set here and never read, so this stub shows no search field, unlike the
     * mod's list, which filters its rows through a search box unless disabledSearch is called.
     */
    private boolean searchable = true;
    private boolean dragScrollbar;
    private long lastClick;
    private int lastClickRow = -1;

    public GuiCustomScrollNop(Screen parent, int id) {
        this(parent, id, false);
    }

    public GuiCustomScrollNop(Screen parent, int id, boolean multipleSelection) {
        this.id = id;
        this.multipleSelection = multipleSelection;
        if (parent instanceof ICustomScrollListener l) {
            listener = l;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateMaxScroll();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void disabledSearch() {
        searchable = false;
    }

    // Sorted alphabetically, ignoring case.
    public void setList(List<String> newList) {
        List<String> sorted = new ArrayList<>(newList);
        sorted.sort((a, b) -> a.toLowerCase(Locale.ROOT).compareTo(b.toLowerCase(Locale.ROOT)));
        setUnsortedList(sorted);
    }

    public void setUnsortedList(List<String> newList) {
        list = new ArrayList<>(newList);
        if (selected >= list.size()) {
            selected = -1;
        }
        updateMaxScroll();
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
    }

    public List<String> getList() {
        return list;
    }

    public String getSelected() {
        return selected >= 0 && selected < list.size() ? list.get(selected) : null;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public boolean hasSelected() {
        return getSelected() != null;
    }

    public void setSelectedIndex(int index) {
        selected = index >= 0 && index < list.size() ? index : -1;
    }

    public void setSelected(String name) {
        selected = list.indexOf(name);
        if (selected >= 0) {
            scrollTo(name);
        }
    }

    public void clearSelection() {
        selected = -1;
        selectedList.clear();
    }

    public HashSet<String> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(Collection<String> names) {
        selectedList = new HashSet<>(names);
    }

    // Scrolls so that the named row is in view.
    public void scrollTo(String name) {
        int index = list.indexOf(name);
        if (index < 0) {
            return;
        }
        int top = index * ROW;
        if (top < scrollY) {
            scrollY = top;
        } else if (top + ROW > scrollY + height - 4) {
            scrollY = Math.min(maxScrollY, top + ROW - (height - 4));
        }
    }

    private void updateMaxScroll() {
        maxScrollY = Math.max(0, list.size() * ROW - (height - 4));
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= guiLeft && mouseX < guiLeft + width && mouseY >= guiTop && mouseY < guiTop + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || button != 0 || !inside(mouseX, mouseY)) {
            return false;
        }
        if (maxScrollY > 0 && mouseX >= guiLeft + width - 10) {
            dragScrollbar = true;
            return true;
        }
        int row = (int) ((mouseY - guiTop - 4 + scrollY) / ROW);
        if (row < 0 || row >= list.size()) {
            return true;
        }
        String name = list.get(row);
        if (multipleSelection) {
            if (!selectedList.remove(name)) {
                selectedList.add(name);
            }
        }
        long now = System.currentTimeMillis();
        boolean doubleClick = row == lastClickRow && now - lastClick < 300;
        lastClick = now;
        lastClickRow = row;
        selected = row;
        if (listener != null) {
            if (doubleClick) {
                listener.scrollDoubleClicked(name, this);
            } else {
                listener.scrollClicked(mouseX, mouseY, button, this);
            }
        }
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragScrollbar) {
            return false;
        }
        double fraction = (mouseY - guiTop) / Math.max(1, height);
        scrollY = (int) Math.max(0, Math.min(maxScrollY, fraction * maxScrollY));
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean was = dragScrollbar;
        dragScrollbar = false;
        return was;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollDelta) {
        if (!visible || !inside(mouseX, mouseY) || maxScrollY <= 0) {
            return false;
        }
        scrollY = Math.max(0, Math.min(maxScrollY, scrollY - (int) (scrollDelta * ROW)));
        return true;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        // This stub draws only a black box and the rows, with no scrollbar, unlike the mod's list.
        // Clicks in the rightmost 10 px still start a scrollbar drag when the rows overflow.
        graphics.fill(guiLeft, guiTop, guiLeft + width, guiTop + height, 0xFF000000);
        graphics.pose().pushPose();
        graphics.pose().translate(guiLeft, guiTop, 0);
        drawItems(graphics);
        graphics.pose().popPose();
    }

    // Draws the rows relative to the list's top left corner.
    protected void drawItems(GuiGraphics graphics) {
        for (int i = 0; i < list.size(); i++) {
            int y = i * ROW + 4 - scrollY;
            if (y < 0 || y + 12 >= height) {
                continue;
            }
            String name = list.get(i);
            boolean chosen = i == selected || multipleSelection && selectedList.contains(name);
            graphics.drawString(Minecraft.getInstance().font, name, 4, y, chosen ? 0xFFFF55 : 0xFFFFFF, false);
        }
    }
}
