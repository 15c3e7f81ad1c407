// Stand-in for the NPC mod's IWorld: only what this project uses.
package noppes.npcs.api;

import net.minecraft.server.level.ServerLevel;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;

public interface IWorld {
    ServerLevel getMCLevel();

    String getName();

    long getTime();

    long getTotalTime();

    IBlock getBlock(int x, int y, int z);

    IEntity<?> getEntity(String uuid);

    void broadcast(String message);
}
