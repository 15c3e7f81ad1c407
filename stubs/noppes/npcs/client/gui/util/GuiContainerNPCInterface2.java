// Stand-in for the NPC mod's GuiContainerNPCInterface2: only what this project uses.
package noppes.npcs.client.gui.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasicContainer;

// An NPC editing page that shows a container, under the menu bar of page tabs.
public class GuiContainerNPCInterface2<T extends AbstractContainerMenu> extends GuiBasicContainer<T> {
    public EntityNPCInterface npc;
    public int menuYOffset;
    private final GuiNpcMenu menu;

    public GuiContainerNPCInterface2(EntityNPCInterface npc, T container, Inventory inventory, Component title) {
        this(npc, container, inventory, title, -1);
    }

    public GuiContainerNPCInterface2(EntityNPCInterface npc, T container, Inventory inventory, Component title,
            int activeMenu) {
        super(container, inventory, title);
        this.npc = npc;
        this.imageWidth = 420;
        this.imageHeight = 200;
        this.menu = new GuiNpcMenu(this, activeMenu, npc);
        this.closeOnEsc = true;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        menu.initGui(guiLeft, guiTop + menuYOffset, imageWidth);
    }
}
