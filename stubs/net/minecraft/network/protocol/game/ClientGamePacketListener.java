// Stand-in for Minecraft's ClientGamePacketListener: only what this project uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet) {
    }
}
