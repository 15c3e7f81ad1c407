// Stand-in for the NPC mod's GuiNPCMarks: only what this project uses.
package noppes.npcs.client.gui.advanced;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

// The marks page: the marks shown above the NPC, each with a type, a colour and an availability.
public class GuiNPCMarks extends GuiNPCInterface2 {
    private static final String[] TYPES = {"gui.none", "mark.question", "mark.exclamation", "mark.pointer",
            "mark.skull", "mark.cross", "mark.star"};
    private MarkData data;
    private MarkData.Mark selectedMark;

    public GuiNPCMarks(EntityNPCInterface npc) {
        super(npc);
        this.data = MarkData.get(npc);
        if (!data.marks.isEmpty()) {
            selectedMark = data.marks.get(0);
        }
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 14;
        for (int i = 0; i < data.marks.size(); i++) {
            MarkData.Mark mark = data.marks.get(i);
            addLabel(new GuiLabel(i, "mark.mark", guiLeft + 6, y + 5));
            addButton(new GuiButtonNop(this, i * 10 + 1, guiLeft + 60, y, 90, 20, TYPES, mark.type));
            addButton(new GuiButtonNop(this, i * 10 + 2, guiLeft + 152, y, 60, 20, String.format("%06X", mark.color)));
            addButton(new GuiButtonNop(this, i * 10 + 3, guiLeft + 214, y, 90, 20, "availability.options"));
            addButton(new GuiButtonNop(this, i * 10 + 4, guiLeft + 306, y, 20, 20, "X"));
            y += 22;
        }
        addButton(new GuiButtonNop(this, 101, guiLeft + 6, y, 60, 20, "gui.add"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 101) {
            data.addMark(0, 0xffed51);
            init();
            return;
        }
        int index = button.id / 10;
        if (index < 0 || index >= data.marks.size()) {
            return;
        }
        selectedMark = data.marks.get(index);
        switch (button.id % 10) {
            case 1 -> selectedMark.type = button.getValue();
            case 3 -> setSubGui(new SubGuiNpcAvailability(selectedMark.availability));
            case 4 -> {
                data.marks.remove(index);
                selectedMark = data.marks.isEmpty() ? null : data.marks.get(0);
                init();
            }
            default -> {
            }
        }
    }

    @Override
    public void subGuiClosed(Screen gui) {
        init();
    }

    // The edited marks go to the NPC's own mark data.
    @Override
    public void save() {
        MarkData.get(npc).setNBT(data.getNBT());
    }
}
