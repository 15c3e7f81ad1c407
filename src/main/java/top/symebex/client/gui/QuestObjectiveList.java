/*
 * Shows three objectives at a time in a 170x38 box, and lets longer lists be moved with the mouse
 * wheel or by dragging a scrollbar thumb. offset is the index of the top visible row and stays
 * within 0..maxOffset. The wheel moves it one row at a time, a left click on the track starts a
 * drag, onDrag maps the pointer's height to an offset, and onRelease ends the drag. Rendering and
 * click handling work out the thumb position from the same 32-pixel track, so the two agree.
 */
package top.symebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.client.CustomNpcResourceListener;

/** Small fixed-height, scrollable view of quest objectives, three rows at a time. */
public final class QuestObjectiveList extends AbstractWidget {
    private final IQuestObjective[] objectives;
    private final int maxOffset, thumbHeight;
    private int offset;
    private double grabY;
    private boolean dragging;

    public QuestObjectiveList(int x, int y, IQuestObjective[] objectives) {
        super(x, y, 170, 38, Component.translatable("quest.objectives"));
        this.objectives = objectives;
        // Example: 7 objectives give maxOffset 4 and thumbHeight max(8, 96/7=13) = 13. With three
        // or fewer objectives, maxOffset is 0 and no scrollbar is drawn.
        maxOffset = Math.max(0, objectives.length - 3);
        thumbHeight = maxOffset > 0 ? Math.max(8, 96 / objectives.length) : 32;
    }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, 0xFF555555);
        g.fill(x + 1, y + 1, x + width, y + height, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFA0A0A0);

        var font = Minecraft.getInstance().font;
        int text = CustomNpcResourceListener.DefaultTextColor;
        // The clip's right edge moves in by 10 pixels when the scrollbar is shown, so text never
        // runs under it.
        g.enableScissor(x + 3, y + 3, x + width - (maxOffset > 0 ? 10 : 3),
                y + height - 3);
        for (int row = 0; row < 3 && offset + row < objectives.length; row++) {
            g.drawString(font, Component.literal("- ").append(objectives[offset + row].getMCText()),
                    x + 3, y + 4 + row * 10, text, false);
        }
        g.disableScissor();

        if (maxOffset > 0) {
            // The thumb travels 32 - thumbHeight pixels. Example: thumbHeight 13 at offset 2 of 4
            // puts it at y+3+19*2/4 = y+12.
            int thumb = y + 3 + (32 - thumbHeight) * offset / maxOffset;
            g.fill(x + 161, y + 3, x + 167, y + 35, 0xFF555555);
            g.fill(x + 161, thumb, x + 167, thumb + thumbHeight, 0xFFEEEEEE);
            g.fill(x + 162, thumb + 1, x + 167, thumb + thumbHeight, 0xFF555555);
            g.fill(x + 162, thumb + 1, x + 166, thumb + thumbHeight - 1, 0xFFB0B0B0);
        }
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal,
            double vertical) {
        // The vertical scroll is used first; a horizontal scroll counts only when the vertical
        // value is 0.
        double delta = vertical != 0 ? vertical : horizontal;
        if (maxOffset == 0 || delta == 0 || !isMouseOver(mouseX, mouseY)) return false;
        // A positive delta scrolls up, toward a lower offset, and the result is clamped to
        // 0..maxOffset.
        offset = Math.max(0, Math.min(maxOffset, offset + (delta > 0 ? -1 : 1)));
        return true;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || maxOffset == 0 || mouseX < getX() + 161 || mouseX >= getX() + 167
                || mouseY < getY() + 3 || mouseY >= getY() + 35) return false;
        int thumb = getY() + 3 + (32 - thumbHeight) * offset / maxOffset;
        // Clicking on the thumb keeps the grab point where it was pressed. Clicking elsewhere on
        // the track centres the thumb under the pointer, and the onDrag call below jumps there at
        // once.
        grabY = mouseY >= thumb && mouseY < thumb + thumbHeight ? mouseY - thumb
                : thumbHeight / 2.0;
        dragging = true;
        onDrag(mouseX, mouseY, 0, 0);
        return true;
    }

    @Override protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        if (!dragging) return;
        // Gives 0 at the top of the travel and 1 at the bottom. dragging is only set when
        // maxOffset > 0, which means at least four objectives, so thumbHeight is at most 24 and
        // the divisor is never zero.
        double normalized = (mouseY - getY() - 3 - grabY) / (32 - thumbHeight);
        offset = (int)Math.round(Math.max(0, Math.min(1, normalized)) * maxOffset);
    }

    @Override public void onRelease(double mouseX, double mouseY) {
        dragging = false;
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
