// Stand-in for the NPC mod's ClientProxy: only what this project uses.
package noppes.npcs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import noppes.npcs.client.gui.GuiNpcRemoteEditor;
import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.client.gui.mainmenu.GuiNpcAI;
import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.client.gui.player.GuiTransportSelection;
import noppes.npcs.client.gui.script.GuiScriptPlayers;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;

// The client side of the mod: makes the screens the server asks to open.
public class ClientProxy {
    // The screen for a gui type without a container, or null.
    public static Screen getGui(EnumGuiType gui, EntityNPCInterface npc, FriendlyByteBuf buf) {
        return switch (gui) {
            case MainMenuDisplay -> new GuiNpcDisplay(npc);
            case MainMenuStats -> new GuiNpcStats(npc);
            case MainMenuAI -> new GuiNpcAI(npc);
            case MainMenuAdvanced -> new GuiNpcAdvanced(npc);
            case MainMenuGlobal -> new GuiNPCGlobalMainMenu(npc);
            case NpcRemote -> new GuiNpcRemoteEditor();
            case PlayerTransporter -> new GuiTransportSelection(npc);
            case ScriptPlayers -> new GuiScriptPlayers();
            default -> null;
        };
    }

    // Text measures of the font the mod draws with.
    public static class Font {
        public static int height(String text) {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.font != null ? mc.font.lineHeight : 9;
        }

        public static int width(String text) {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.font != null ? mc.font.width(text) : text.length() * 6;
        }
    }
}
