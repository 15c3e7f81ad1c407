// Stand-in for the NPC mod's GuiDialogModern: only what this project uses.
package noppes.npcs.client.gui.player.moderngui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.entity.EntityNPCInterface;

// The newer style dialog: the dialog text centred at the bottom of the screen.
public class GuiDialogModern extends GuiNPCInterface {
    private Dialog dialog;

    public GuiDialogModern(EntityNPCInterface npc, Dialog dialog) {
        super(npc);
        this.dialog = dialog;
        this.drawDefaultBackground = false;
        this.closeOnEsc = !dialog.disableEsc;
    }

    /**
     * Only the wrapped dialog text is drawn here, while the mod's modern dialog also shows the
     * answer options; this stub takes no key or click to pick one.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        int width = Math.min(300, this.width - 20);
        int lines = getLineCount(dialog.text, width);
        drawTextBlock(graphics, dialog.text, (this.width - width) / 2, height - 40 - lines * font.lineHeight, width);
    }

    private int getLineCount(String text, int width) {
        return wrap(font, text, width).size();
    }

    // The text broken at newlines and then between words to fit the width; GuiQuestModern wraps with it too.
    static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && font.width(next) > width) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private void drawTextBlock(GuiGraphics graphics, String text, int x, int y, int width) {
        for (String line : wrap(font, text, width)) {
            graphics.drawString(font, line, x + (width - font.width(line)) / 2, y, -1, false);
            y += font.lineHeight;
        }
    }
}
