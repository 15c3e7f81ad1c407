// Stand-in for the NPC mod's IBlock: only what this project uses.
package noppes.npcs.api.block;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import noppes.npcs.api.IPos;
import noppes.npcs.api.IWorld;

public interface IBlock {
    int getX();

    int getY();

    int getZ();

    IPos getPos();

    IWorld getWorld();

    String getName();

    boolean isRemoved();

    BlockEntity getMCTileEntity();

    BlockState getMCBlockState();
}
