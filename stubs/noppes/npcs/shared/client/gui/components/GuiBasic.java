// Stand-in for the NPC mod's GuiBasic: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;
import org.lwjgl.glfw.GLFW;

// Base screen of the NPC mod: a centred panel of imageWidth x imageHeight at guiLeft/guiTop whose
// widgets are kept in the wrapper by id, with an optional sub screen on top.
public class GuiBasic extends Screen implements IGuiInterface {
    public int guiLeft;
    public int guiTop;
    public int imageWidth = 200;
    public int imageHeight = 222;
    public boolean drawDefaultBackground = true;
    public boolean closeOnEsc;
    // The mod's own title text; it hides the screen's title component.
    public String title = "";
    public ResourceLocation background;
    public Player player;
    public GuiWrapper wrapper;

    public GuiBasic() {
        super(Component.empty());
        Minecraft mc = Minecraft.getInstance();
        this.minecraft = mc;
        this.font = mc == null ? null : mc.font;
        this.player = mc == null ? null : mc.player;
        this.wrapper = new GuiWrapper(this);
    }

    @Override
    public GuiWrapper getWrapper() {
        return wrapper;
    }

    public void setBackground(String texture) {
        background = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/" + texture);
    }

    @Override
    public void init() {
        super.init();
        clearWidgets();
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
        wrapper.init(minecraft, width, height);
    }

    @Override
    public void tick() {
        wrapper.tick();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        boolean sub = hasSubGui();
        int mx = sub ? 0 : mouseX;
        int my = sub ? 0 : mouseY;
        if (drawDefaultBackground && !sub) {
            renderBackground(graphics, mx, my, partialTicks);
        }
        if (background != null) {
            graphics.blit(background, guiLeft, guiTop, 0, 0, imageWidth, imageHeight);
        }
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.render(graphics, mx, my, partialTicks);
        }
        wrapper.render(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (hasSubGui()) {
            return wrapper.mouseClicked(mouseX, mouseY, button);
        }
        return wrapper.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (hasSubGui()) {
            return wrapper.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return wrapper.mouseDragged(mouseX, mouseY, button, dragX, dragY)
                || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (hasSubGui()) {
            return wrapper.mouseReleased(mouseX, mouseY, button);
        }
        return wrapper.mouseReleased(mouseX, mouseY, button) | super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (hasSubGui()) {
            return wrapper.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return wrapper.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (hasSubGui()) {
            return wrapper.keyPressed(key, scanCode, modifiers);
        }
        if (wrapper.keyPressed(key, scanCode, modifiers)) {
            return true;
        }
        if (closeOnEsc && (key == GLFW.GLFW_KEY_ESCAPE || isInventoryKey(key) && GuiTextFieldNop.getActive() == null)) {
            close();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (hasSubGui()) {
            return wrapper.charTyped(c, modifiers);
        }
        return wrapper.charTyped(c, modifiers) || super.charTyped(c, modifiers);
    }

    public boolean isInventoryKey(int key) {
        return key == GLFW.GLFW_KEY_E;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return closeOnEsc;
    }

    @Override
    public void onClose() {
        close();
    }

    public void close() {
        wrapper.close();
    }

    public void setScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
    }

    public void addButton(GuiButtonNop button) {
        GuiButtonNop old = wrapper.npcbuttons.put(button.id, button);
        if (old != null) {
            removeWidget(old);
        }
        addRenderableWidget(button);
    }

    public GuiButtonNop getButton(int id) {
        return wrapper.npcbuttons.get(id);
    }

    public void addTopButton(GuiMenuTopButton button) {
        GuiMenuTopButton old = wrapper.topbuttons.put(button.id, button);
        if (old != null) {
            removeWidget(old);
        }
        addRenderableWidget(button);
    }

    public void addSideButton(GuiMenuSideButton button) {
        GuiMenuSideButton old = wrapper.sidebuttons.put(button.id, button);
        if (old != null) {
            removeWidget(old);
        }
        addRenderableWidget(button);
    }

    public void addLabel(GuiLabel label) {
        wrapper.labels.put(label.id, label);
    }

    public GuiLabel getLabel(int id) {
        return wrapper.labels.get(id);
    }

    public void addTextField(GuiTextFieldNop field) {
        wrapper.textfields.put(field.id, field);
    }

    public GuiTextFieldNop getTextField(int id) {
        return wrapper.textfields.get(id);
    }

    public void addScroll(GuiCustomScrollNop scroll) {
        wrapper.scrolls.put(scroll.id, scroll);
    }

    public GuiCustomScrollNop getScroll(int id) {
        return wrapper.scrolls.get(id);
    }

    public void addSlider(GuiSliderNop slider) {
        GuiSliderNop old = wrapper.sliders.put(slider.id, slider);
        if (old != null) {
            removeWidget(old);
        }
        addRenderableWidget(slider);
    }

    public GuiSliderNop getSlider(int id) {
        return wrapper.sliders.get(id);
    }

    public void add(Object component) {
        wrapper.components.add(component);
    }

    public Object get(int id) {
        return wrapper.get(id);
    }
}
