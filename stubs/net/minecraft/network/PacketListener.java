// Stand-in for Minecraft's PacketListener: only what this project uses.
package net.minecraft.network;

public interface PacketListener {
}
