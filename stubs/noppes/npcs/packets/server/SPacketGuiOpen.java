// Stand-in for the NPC mod's SPacketGuiOpen: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketGuiOpen;

// Asks the server to open a screen for the NPC being edited.
public class SPacketGuiOpen extends PacketServerBasic {
    public static final Type<SPacketGuiOpen> TYPE = Packets.type("gui_open");
    private final EnumGuiType gui;
    private final BlockPos pos;

    public SPacketGuiOpen(EnumGuiType gui, BlockPos pos) {
        this.gui = gui;
        this.pos = pos;
    }

    @Override
    public Type<SPacketGuiOpen> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        sendOpenGui(player, gui, npc, pos);
    }

    public static void sendOpenGui(Player player, EnumGuiType gui, EntityNPCInterface npc, BlockPos pos) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        PlayerData.get(player).editingNpc = npc;
        Packets.send(serverPlayer, new PacketGuiOpen(gui, pos));
    }
}
