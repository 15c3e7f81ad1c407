/*
 * A read-only help panel that draws a title, two headed sections of wrapped, translated text and a
 * shared closing note at fixed positions, and closes on Done.
 */
package top.symebex.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;

public final class SubGuiQuestExploreCoverageHelp extends GuiQuestPanel {
    public SubGuiQuestExploreCoverageHelp() {
        imageWidth = 380;
        imageHeight = 300;
    }

    @Override
    public void init() {
        super.init();
        addButton(new GuiButtonNop(this, 0, guiLeft + imageWidth - 86, guiTop + imageHeight - 28,
                74, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            close();
        }
    }

    @Override
    protected void renderPanel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // All positions are fixed: the volume text starts at y 50, the horizontal heading at 126
        // and the common note at 218. Each section's translation has to fit in about 76 pixels.
        super.renderPanel(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, I18n.get("symebex.quest.explore.coverage.help.title"),
                guiLeft + 12, guiTop + 12, 0x202020, false);

        graphics.drawString(font, I18n.get("symebex.quest.explore.coverage.volume.title"),
                guiLeft + 18, guiTop + 36, 0x303030, false);
        drawHelp(graphics, "symebex.quest.explore.coverage.volume.help", 50);

        graphics.drawString(font, I18n.get("symebex.quest.explore.coverage.horizontal.title"),
                guiLeft + 18, guiTop + 126, 0x303030, false);
        drawHelp(graphics, "symebex.quest.explore.coverage.horizontal.help", 140);

        graphics.drawWordWrap(font, Component.translatable("symebex.quest.explore.coverage.common.help"),
                guiLeft + 18, guiTop + 218, imageWidth - 36, 0x686868);
    }

    /**
     * Wraps at imageWidth - 36 = 344 pixels, starting 18 pixels in, in a lighter grey than the
     * headings.
     */
    private void drawHelp(GuiGraphics graphics, String key, int y) {
        graphics.drawWordWrap(font, Component.translatable(key), guiLeft + 18, guiTop + y,
                imageWidth - 36, 0x555555);
    }
}
