// Stand-in for the NPC mod's GuiNpcMenu: only what this project uses.
package noppes.npcs.client.gui.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiBasicContainer;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// The bar of page tabs above the NPC editing pages: pages 1 to 5, the global menu (66) and close (0).
public class GuiNpcMenu {
    private static final String[] PAGES = {"menu.display", "menu.stats", "menu.ai", "menu.inventory", "menu.advanced"};
    private static final EnumGuiType[] TYPES = {EnumGuiType.MainMenuDisplay, EnumGuiType.MainMenuStats,
            EnumGuiType.MainMenuAI, EnumGuiType.MainMenuInv, EnumGuiType.MainMenuAdvanced};

    private final IGuiInterface parent;
    private final int activeMenu;
    private final EntityNPCInterface npc;
    private GuiMenuTopButton[] topButtons = new GuiMenuTopButton[0];

    public GuiNpcMenu(IGuiInterface parent, int activeMenu, EntityNPCInterface npc) {
        this.parent = parent;
        this.activeMenu = activeMenu;
        this.npc = npc;
    }

    // Lays the tabs out left to right from (left, top - 17); close and global sit at the right edge.
    public void initGui(int left, int top, int width) {
        Button.OnPress press = b -> topButtonPressed((GuiMenuTopButton) b);
        topButtons = new GuiMenuTopButton[PAGES.length + 2];
        int x = left + 4;
        for (int i = 0; i < PAGES.length; i++) {
            GuiMenuTopButton button = new GuiMenuTopButton(parent, i + 1, x, top - 17, PAGES[i], press);
            button.active = button.id == activeMenu;
            topButtons[i] = button;
            x += button.getWidth();
        }
        GuiMenuTopButton close = new GuiMenuTopButton(parent, 0, 0, top - 17, "X", press);
        close.setX(left + width - close.getWidth() - 2);
        GuiMenuTopButton global = new GuiMenuTopButton(parent, 66, 0, top - 17, "menu.global", press);
        global.setX(close.getX() - global.getWidth());
        topButtons[PAGES.length] = global;
        topButtons[PAGES.length + 1] = close;
        for (GuiMenuTopButton button : topButtons) {
            if (parent instanceof GuiBasic gui) {
                gui.addTopButton(button);
            } else if (parent instanceof GuiBasicContainer<?> gui) {
                gui.addTopButton(button);
            }
        }
    }

    private void topButtonPressed(GuiMenuTopButton button) {
        if (button.id == 0) {
            close();
            return;
        }
        if (button.id == activeMenu) {
            return;
        }
        parent.save();
        if (button.id == 66) {
            NoppesUtil.openGUI(Minecraft.getInstance().player, new GuiNPCGlobalMainMenu(npc));
        } else if (button.id >= 1 && button.id <= TYPES.length) {
            NoppesUtil.requestOpenGUI(TYPES[button.id - 1]);
        }
    }

    // Saves the page, resets the edited NPC on the client and leaves the editor.
    public void close() {
        parent.save();
        if (npc != null) {
            npc.reset();
        }
        Minecraft.getInstance().setScreen(null);
    }

}
