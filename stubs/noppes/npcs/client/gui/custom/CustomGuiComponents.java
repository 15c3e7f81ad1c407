// Stand-in for the NPC mod's custom gui component list: only what this project uses.
package noppes.npcs.client.gui.custom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.client.gui.custom.interfaces.IGuiComponent;

// The components of a custom gui by id, drawn in the order they were added.
public class CustomGuiComponents {
    public final Map<Integer, IGuiComponent> components = new LinkedHashMap<>();

    public void add(IGuiComponent component) {
        components.put(component.getID(), component);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        for (IGuiComponent component : components.values()) {
            component.onRender(graphics, mouseX, mouseY, partialTicks);
        }
    }
}
