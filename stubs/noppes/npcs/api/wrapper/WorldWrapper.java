// Stand-in for the NPC mod's WorldWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;

public class WorldWrapper implements IWorld {
    public ServerLevel level;

    public WorldWrapper(ServerLevel level) {
        this.level = level;
    }

    @Override
    public ServerLevel getMCLevel() {
        return level;
    }

    @Override
    public String getName() {
        return level.dimension().location().toString();
    }

    @Override
    public long getTime() {
        return level.getDayTime();
    }

    @Override
    public long getTotalTime() {
        return level.getGameTime();
    }

    @Override
    public IBlock getBlock(int x, int y, int z) {
        return NpcAPI.Instance().getIBlock(level, new BlockPos(x, y, z));
    }

    @Override
    public IEntity<?> getEntity(String uuid) {
        Entity entity = level.getEntity(UUID.fromString(uuid));
        return entity == null ? null : NpcAPI.Instance().getIEntity(entity);
    }

    @Override
    public void broadcast(String message) {
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(message), false);
    }
}
