// Stand-in for the NPC mod's SPacketRemoteFreeze: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.network.chat.Component;
import noppes.npcs.CustomNpcs;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Freezes or unfreezes every NPC.
public class SPacketRemoteFreeze extends PacketServerBasic {
    public static final Type<SPacketRemoteFreeze> TYPE = Packets.type("remote_freeze");

    @Override
    public Type<SPacketRemoteFreeze> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        CustomNpcs.FreezeNPCs = !CustomNpcs.FreezeNPCs;
        player.sendSystemMessage(Component.translatable(CustomNpcs.FreezeNPCs ? "Freeze Npcs" : "Unfreeze Npcs"));
    }
}
