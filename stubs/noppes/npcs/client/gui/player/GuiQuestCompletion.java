// Stand-in for the NPC mod's GuiQuestCompletion: only what this project uses.
package noppes.npcs.client.gui.player;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketQuestCompletionCheck;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// Shown when a quest is handed in: its completion text and a button (0) to complete it.
public class GuiQuestCompletion extends GuiNPCInterface {
    private final Quest quest;

    public GuiQuestCompletion(Quest quest) {
        this.quest = quest;
        this.imageWidth = 176;
        this.imageHeight = 222;
        setBackground("smallbg.png");
    }

    @Override
    public void init() {
        super.init();
        addButton(new GuiButtonNop(this, 0, guiLeft + 38, guiTop + imageHeight - 32, 100, 20, "quest.complete"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawCenteredString(font, quest.title, guiLeft + imageWidth / 2, guiTop + 4, 0xFFFFFF);
        TextBlockClient block = new TextBlockClient(quest.completeText, 172, true, player);
        int y = guiTop + 20;
        for (Component line : block.lines) {
            graphics.drawString(font, line, guiLeft + 4, y, 0x404040, false);
            y += 10;
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            Packets.sendServer(new SPacketQuestCompletionCheck(quest.id));
            close();
        }
    }
}
