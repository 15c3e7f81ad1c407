// Stand-in for the NPC mod's NoppesUtil: only what this project uses.
package noppes.npcs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketGuiOpen;

// Client helpers: the NPC being edited, and opening screens.
public class NoppesUtil {
    private static EntityNPCInterface lastNpc;

    public static EntityNPCInterface getLastNpc() {
        return lastNpc;
    }

    public static void setLastNpc(EntityNPCInterface npc) {
        lastNpc = npc;
    }

    public static void openGUI(Player player, Object gui) {
        Minecraft.getInstance().setScreen((Screen) gui);
    }

    // Asks the server to open a gui, which it does with its container where one is needed.
    public static void requestOpenGUI(EnumGuiType gui) {
        requestOpenGUI(gui, BlockPos.ZERO);
    }

    public static void requestOpenGUI(EnumGuiType gui, BlockPos pos) {
        Packets.sendServer(new SPacketGuiOpen(gui, pos));
    }
}
