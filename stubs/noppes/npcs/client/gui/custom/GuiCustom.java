// Stand-in for the NPC mod's GuiCustom: only what this project uses.
package noppes.npcs.client.gui.custom;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.client.gui.custom.components.CustomGuiButton;
import noppes.npcs.containers.ContainerCustomGui;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiWrapper;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A screen built of components (buttons, labels, entity views...). Its labels live in guiWrapper and
// stay across re-inits; the other components are in components.
public class GuiCustom extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<ContainerCustomGui>
        implements IGuiInterface {
    public GuiWrapper guiWrapper;
    public CustomGuiComponents components = new CustomGuiComponents();

    public GuiCustom(ContainerCustomGui container, Inventory inventory, Component title) {
        super(container, inventory, title);
        this.guiWrapper = new GuiWrapper(this);
    }

    @Override
    protected void init() {
        super.init();
        guiWrapper.mc = minecraft;
        guiWrapper.width = width;
        guiWrapper.height = height;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        components.render(graphics, mouseX, mouseY, partialTicks);
        guiWrapper.render(graphics, mouseX, mouseY, partialTicks);
    }

    // A custom button was pressed; the mod tells the server, whose script handles it.
    public void buttonClick(CustomGuiButton button) {
    }

    @Override
    public GuiWrapper getWrapper() {
        return guiWrapper;
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
