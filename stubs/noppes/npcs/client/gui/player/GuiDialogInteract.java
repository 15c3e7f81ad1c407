// Stand-in for the NPC mod's GuiDialogInteract: only what this project uses.
package noppes.npcs.client.gui.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.EntityNPCInterface;
import org.lwjgl.glfw.GLFW;

// The dialog with an NPC: the lines said so far and the options to answer with (keys 1-9 or a click).
public class GuiDialogInteract extends GuiNPCInterface {
    private Dialog dialog;
    private final List<TextBlockClient> lines = new ArrayList<>();
    private final List<Integer> options = new ArrayList<>();
    private int selected;

    public GuiDialogInteract(EntityNPCInterface npc, Dialog dialog) {
        super(npc);
        this.imageWidth = 400;
        this.imageHeight = 222;
        this.drawDefaultBackground = false;
        appendDialog(dialog);
    }

    public void appendDialog(Dialog dialog) {
        this.dialog = dialog;
        this.closeOnEsc = !dialog.disableEsc;
        CommandSourceStack sender = npc == null ? null : npc.createCommandSourceStack();
        lines.add(new TextBlockClient(sender, dialog.text, 280, 0xE0E0E0, player, npc));
        options.clear();
        for (Map.Entry<Integer, DialogOption> entry : new TreeMap<>(dialog.options).entrySet()) {
            if (entry.getValue().optionType != 2) {
                options.add(entry.getKey());
            }
        }
        selected = 0;
    }

    // The dialog keeps the mouse free; the mod grabs it while no option can be clicked.
    public void grabMouse(boolean grab) {
    }

    /**
     * Only the dialog text is drawn here, while the mod's dialog screen also lists the answer
     * options, so keys 1-9 and clicks act on options the player cannot see.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        int y = guiTop + 10;
        for (TextBlockClient block : lines) {
            for (Component line : block.lines) {
                graphics.drawString(font, line, guiLeft + 10, y, block.getColor(), false);
                y += 10;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && !options.isEmpty()) {
            handleDialogSelection();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key >= GLFW.GLFW_KEY_1 && key < GLFW.GLFW_KEY_1 + options.size()) {
            selected = key - GLFW.GLFW_KEY_1;
            handleDialogSelection();
            return true;
        }
        if (key == GLFW.GLFW_KEY_UP) {
            selected = Math.max(0, selected - 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_DOWN) {
            selected = Math.min(options.size() - 1, selected + 1);
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Here a choice only closes the screen, unless the option's type is 1, and nothing is sent to
     * the server, whereas the mod sends the chosen option there.
     */
    private void handleDialogSelection() {
        if (selected < 0 || selected >= options.size()) {
            close();
            return;
        }
        DialogOption option = dialog.options.get(options.get(selected));
        if (option == null || option.optionType != 1) {
            close();
        }
    }
}
