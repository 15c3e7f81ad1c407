// Stand-in for the NPC mod's SubGuiNpcAvailability: only what this project uses.
package noppes.npcs.client.gui;

import noppes.npcs.controllers.data.Availability;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// Edits an Availability: the time of day and the minimum player level (quest, dialog and faction
// conditions are kept as they are).
public class SubGuiNpcAvailability extends GuiBasic implements ITextfieldListener {
    private final Availability availability;

    public SubGuiNpcAvailability(Availability availability) {
        this.availability = availability;
        this.imageWidth = 256;
        this.imageHeight = 217;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(1, "availability.available", guiLeft + 4, guiTop + 4));
        addLabel(new GuiLabel(50, "availability.daytime", guiLeft + 4, guiTop + 30));
        addButton(new GuiButtonNop(this, 50, guiLeft + 70, guiTop + 25, 80, 20,
                new String[] {"availability.wholeday", "availability.night", "availability.day"}, availability.daytime));
        addLabel(new GuiLabel(51, "availability.minlevel", guiLeft + 4, guiTop + 54));
        GuiTextFieldNop level = new GuiTextFieldNop(51, this, guiLeft + 70, guiTop + 49, 90, 20,
                Integer.toString(availability.minPlayerLevel));
        level.numbersOnly = true;
        level.setMinMaxDefault(0, Integer.MAX_VALUE, 0);
        addTextField(level);
        addButton(new GuiButtonNop(this, 66, guiLeft + 82, guiTop + 192, 98, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 50) {
            availability.daytime = button.getValue();
        } else if (button.id == 66) {
            close();
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 51) {
            availability.minPlayerLevel = textfield.getInteger();
        }
    }
}
