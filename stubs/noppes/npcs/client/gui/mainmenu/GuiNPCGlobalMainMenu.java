// Stand-in for the NPC mod's GuiNPCGlobalMainMenu: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The global page: buttons to the world-wide editors (banks, factions, dialogs, quests, transport...).
public class GuiNPCGlobalMainMenu extends GuiNPCInterface2 {
    public GuiNPCGlobalMainMenu(EntityNPCInterface npc) {
        super(npc, 66);
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 10;
        addButton(new GuiButtonNop(this, 2, guiLeft + 85, y, "global.banks"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 85, y += 22, "menu.factions"));
        addButton(new GuiButtonNop(this, 4, guiLeft + 85, y += 22, "dialog.dialogs"));
        addButton(new GuiButtonNop(this, 11, guiLeft + 85, y += 22, "quest.quests"));
        addButton(new GuiButtonNop(this, 12, guiLeft + 85, y += 22, "global.transport"));
        addButton(new GuiButtonNop(this, 13, guiLeft + 85, y += 22, "global.playerdata"));
        addButton(new GuiButtonNop(this, 14, guiLeft + 85, y += 22, "global.recipes"));
        addButton(new GuiButtonNop(this, 15, guiLeft + 85, y += 22, "global.naturalspawn"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Only the factions button reacts in this stub. In the mod each of the other buttons opens
        // its own editor, while here they do nothing.
        if (button.id == 3) {
            NoppesUtil.openGUI(player, new GuiNPCManageFactions(npc));
        }
    }
}
