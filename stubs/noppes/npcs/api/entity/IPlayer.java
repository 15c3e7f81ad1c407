// Stand-in for the NPC mod's IPlayer: only what this project uses.
package noppes.npcs.api.entity;

import net.minecraft.server.level.ServerPlayer;

public interface IPlayer<T extends ServerPlayer> extends IEntityLiving<T> {
    @Override
    T getMCEntity();

    String getDisplayName();

    void message(String message);
}
