// Stand-in for the NPC mod's ITextfieldListener: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

public interface ITextfieldListener {
    void unFocused(GuiTextFieldNop textfield);
}
