// Stand-in for the NPC mod's PacketBasic: only what this project uses.
package noppes.npcs.packets;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// A packet the client handles.
public abstract class PacketBasic implements CustomPacketPayload {
    public abstract void handle();
}
