// Stand-in for the NPC mod's SubGuiNpcRespawn: only what this project uses.
package noppes.npcs.client.gui;

import noppes.npcs.entity.data.DataStats;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The respawn panel of the stats page: when the NPC respawns, after how long, and whether its
// body stays hidden once killed.
public class SubGuiNpcRespawn extends GuiBasic implements ITextfieldListener {
    private DataStats stats;

    public SubGuiNpcRespawn(DataStats stats) {
        this.stats = stats;
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "stats.respawn", guiLeft + 5, guiTop + 35));
        addButton(new GuiButtonNop(this, 0, guiLeft + 122, guiTop + 30, 80, 20,
                new String[] {"gui.yes", "gui.day", "gui.night", "gui.no", "stats.naturally"}, stats.spawnCycle));
        if (stats.spawnCycle == 0) {
            addLabel(new GuiLabel(2, "stats.respawntime", guiLeft + 5, guiTop + 59));
            GuiTextFieldNop time = new GuiTextFieldNop(2, this, guiLeft + 122, guiTop + 54, 50, 18,
                    Integer.toString(stats.respawnTime));
            time.numbersOnly = true;
            time.setMinMaxDefault(0, Integer.MAX_VALUE, 20);
            addTextField(time);
        }
        addLabel(new GuiLabel(4, "stats.hideKilledBody", guiLeft + 5, guiTop + 83));
        addButton(new GuiButtonNop(this, 4, guiLeft + 122, guiTop + 78, 51, 20, new String[] {"gui.no", "gui.yes"},
                stats.hideKilledBody ? 1 : 0));
        addButton(new GuiButtonNop(this, 66, guiLeft + 82, guiTop + 190, 98, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 0 -> {
                stats.spawnCycle = button.getValue();
                init();
            }
            case 4 -> stats.hideKilledBody = button.getValue() == 1;
            case 66 -> close();
            default -> {
            }
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 2) {
            stats.respawnTime = textfield.getInteger();
        }
    }
}
