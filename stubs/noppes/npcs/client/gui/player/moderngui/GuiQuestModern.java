// Stand-in for the NPC mod's GuiQuestModern: only what this project uses.
package noppes.npcs.client.gui.player.moderngui;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The newer style quest offer: the quest's title and log text in the middle of the screen.
public class GuiQuestModern extends GuiNPCInterface {
    private final Quest quest;

    public GuiQuestModern(EntityNPCInterface npc, Quest quest) {
        super(npc);
        this.quest = quest;
        this.drawDefaultBackground = false;
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        addButton(new GuiButtonNop(this, 0, width / 2 - 50, height - 40, 100, 20, "gui.close"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        close();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        int width = Math.min(300, this.width - 20);
        int x = (this.width - width) / 2;
        drawTextBlock(graphics, quest.title, x, 20, width, 0xFFFFFF);
        drawLeftAllignedTextBlock(graphics, quest.logText, x, 40, width, 0xE0E0E0);
    }

    // Wraps the text to the width; the count of lines it takes.
    private int getLineCount(String text, int width) {
        return GuiDialogModern.wrap(font, text, width).size();
    }

    private void drawTextBlock(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        for (String line : GuiDialogModern.wrap(font, text, width)) {
            graphics.drawString(font, line, x + (width - font.width(line)) / 2, y, color, false);
            y += font.lineHeight;
        }
    }

    private void drawLeftAllignedTextBlock(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        for (String line : GuiDialogModern.wrap(font, text, width)) {
            graphics.drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }
}
