// Stand-in for the NPC mod's CustomGuiButtonList: only what this project uses.
package noppes.npcs.client.gui.custom.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.gui.custom.GuiCustom;

// A custom button stepping through a list of labels: forward when its right half was clicked.
public class CustomGuiButtonList extends CustomGuiButton {
    private final String[] values;
    private int selected;
    private boolean isRight;

    public CustomGuiButtonList(GuiCustom parent, int id, String[] values, int selected, int x, int y, int width, int height) {
        super(parent, id, values.length == 0 ? "" : values[selected], x, y, width, height);
        this.values = values;
        this.selected = selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        isRight = mouseX >= getX() + getWidth() / 2.0;
        onPress();
    }

    @Override
    protected void pressed() {
        if (values.length > 0) {
            selected = (selected + (isRight ? 1 : values.length - 1)) % values.length;
            setMessage(Component.translatable(values[selected]));
        }
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.onRender(graphics, mouseX, mouseY, partialTicks);
    }
}
