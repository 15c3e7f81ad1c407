// Stand-in for the NPC mod's GuiNPCInterface2: only what this project uses.
package noppes.npcs.client.gui.util;

import noppes.npcs.entity.EntityNPCInterface;

// An NPC editing page: a 420 x 200 panel under the menu bar of page tabs.
public class GuiNPCInterface2 extends GuiNPCInterface {
    private final GuiNpcMenu menu;

    public GuiNPCInterface2(EntityNPCInterface npc) {
        this(npc, -1);
    }

    public GuiNPCInterface2(EntityNPCInterface npc, int activeMenu) {
        super(npc);
        this.imageWidth = 420;
        this.imageHeight = 200;
        this.menu = new GuiNpcMenu(this, activeMenu, npc);
        this.closeOnEsc = true;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        menu.initGui(guiLeft, guiTop, imageWidth);
    }
}
