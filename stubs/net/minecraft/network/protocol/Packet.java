// Stand-in for Minecraft's Packet: only what this project uses.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
