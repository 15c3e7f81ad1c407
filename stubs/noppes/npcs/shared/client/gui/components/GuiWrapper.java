// Stand-in for the NPC mod's GuiWrapper: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// Holds the widgets of one NPC mod screen and its open sub screen, and routes input to them.
public class GuiWrapper {
    public final Screen gui;
    public Screen parent;
    public Screen subgui;
    public Minecraft mc;
    public int width;
    public int height;
    // init puts in new maps, so holders of an old map can tell the widgets were rebuilt.
    public Map<Integer, GuiButtonNop> npcbuttons = new ConcurrentHashMap<>();
    public Map<Integer, GuiMenuTopButton> topbuttons = new ConcurrentHashMap<>();
    public Map<Integer, GuiMenuSideButton> sidebuttons = new ConcurrentHashMap<>();
    public Map<Integer, GuiTextFieldNop> textfields = new ConcurrentHashMap<>();
    public Map<Integer, GuiLabel> labels = new ConcurrentHashMap<>();
    public Map<Integer, GuiCustomScrollNop> scrolls = new ConcurrentHashMap<>();
    public Map<Integer, GuiSliderNop> sliders = new ConcurrentHashMap<>();
    public List<Object> components = new ArrayList<>();

    public GuiWrapper(Screen gui) {
        this.gui = gui;
    }

    public void init(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.width = width;
        this.height = height;
        npcbuttons = new ConcurrentHashMap<>();
        topbuttons = new ConcurrentHashMap<>();
        sidebuttons = new ConcurrentHashMap<>();
        textfields = new ConcurrentHashMap<>();
        labels = new ConcurrentHashMap<>();
        scrolls = new ConcurrentHashMap<>();
        sliders = new ConcurrentHashMap<>();
        components = new ArrayList<>();
        if (subgui != null) {
            subgui.init(minecraft(), width, height);
        }
    }

    private Minecraft minecraft() {
        return mc != null ? mc : Minecraft.getInstance();
    }

    private IGuiInterface owner() {
        return (IGuiInterface) gui;
    }

    // A label of the given size at (x, y); custom guis add theirs this way.
    public GuiLabel addLabel(int id, String label, int x, int y, int width, int height) {
        GuiLabel gui = new GuiLabel(id, label, x, y);
        gui.setWidth(width);
        gui.setHeight(height);
        labels.put(id, gui);
        return gui;
    }

    public Object get(int id) {
        for (Object component : components) {
            if (component instanceof GuiTextArea area && area.id == id) {
                return component;
            }
        }
        return null;
    }

    public void setSubGui(Screen screen) {
        subgui = screen;
        if (screen != null) {
            if (screen instanceof IGuiInterface sub) {
                sub.getWrapper().parent = gui;
            }
            screen.init(minecraft(), width > 0 ? width : gui.width, height > 0 ? height : gui.height);
        }
    }

    public void closeSubGui(Screen screen) {
        subgui = null;
        owner().subGuiClosed(screen);
    }

    // Saves the screen, then hands it back to its parent or closes it.
    public void close() {
        GuiTextFieldNop.unfocus();
        owner().save();
        if (parent instanceof IGuiInterface p) {
            p.closeSubGui(gui);
        } else {
            minecraft().setScreen(null);
        }
    }

    public void tick() {
        if (subgui != null) {
            subgui.tick();
        }
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        boolean sub = subgui != null;
        int mx = sub ? 0 : mouseX;
        int my = sub ? 0 : mouseY;
        for (GuiLabel label : labels.values()) {
            label.render(graphics, mx, my, partialTicks);
        }
        for (GuiTextFieldNop field : textfields.values()) {
            field.render(graphics, mx, my, partialTicks);
        }
        for (GuiCustomScrollNop scroll : scrolls.values()) {
            if (scroll.visible) {
                scroll.render(graphics, mx, my, partialTicks);
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area) {
                area.render(graphics, mx, my);
            }
        }
        if (sub) {
            subgui.render(graphics, mouseX, mouseY, partialTicks);
        }
    }

    public boolean mouseClicked(double x, double y, int button) {
        if (subgui != null) {
            return subgui.mouseClicked(x, y, button);
        }
        boolean handled = false;
        // Every field sees the click, so the ones outside it lose focus.
        for (GuiTextFieldNop field : new ArrayList<>(textfields.values())) {
            handled |= field.mouseClicked(x, y, button);
        }
        if (handled) {
            return true;
        }
        for (GuiCustomScrollNop scroll : new ArrayList<>(scrolls.values())) {
            if (scroll.visible && scroll.mouseClicked(x, y, button)) {
                return true;
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area && area.mouseClicked(x, y, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (subgui != null) {
            return subgui.mouseDragged(x, y, button, dx, dy);
        }
        for (GuiCustomScrollNop scroll : new ArrayList<>(scrolls.values())) {
            if (scroll.visible && scroll.mouseDragged(x, y, button, dx, dy)) {
                return true;
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area && area.mouseDragged(x, y, button, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double x, double y, int button) {
        if (subgui != null) {
            return subgui.mouseReleased(x, y, button);
        }
        boolean handled = false;
        for (GuiCustomScrollNop scroll : new ArrayList<>(scrolls.values())) {
            handled |= scroll.mouseReleased(x, y, button);
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area) {
                handled |= area.mouseReleased(x, y, button);
            }
        }
        return handled;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (subgui != null) {
            return subgui.mouseScrolled(x, y, scrollX, scrollY);
        }
        for (GuiCustomScrollNop scroll : new ArrayList<>(scrolls.values())) {
            if (scroll.visible && scroll.mouseScrolled(x, y, scrollX, scrollY)) {
                return true;
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area && area.mouseScrolled(x, y, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (subgui != null) {
            return subgui.keyPressed(key, scanCode, modifiers);
        }
        for (GuiTextFieldNop field : new ArrayList<>(textfields.values())) {
            if (field.isFocused() && field.keyPressed(key, scanCode, modifiers)) {
                return true;
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area && area.keyPressed(key, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        if (subgui != null) {
            return subgui.charTyped(c, modifiers);
        }
        for (GuiTextFieldNop field : new ArrayList<>(textfields.values())) {
            if (field.isFocused() && field.charTyped(c, modifiers)) {
                return true;
            }
        }
        for (Object component : new ArrayList<>(components)) {
            if (component instanceof GuiTextArea area && area.charTyped(c, modifiers)) {
                return true;
            }
        }
        return false;
    }
}
