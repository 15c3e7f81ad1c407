// Stand-in for the NPC mod's BlockWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import noppes.npcs.api.IPos;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.block.IBlock;

public class BlockWrapper implements IBlock {
    protected final IWorld level;
    protected final BlockPos pos;
    protected final Level mcLevel;

    public BlockWrapper(Level level, BlockPos pos) {
        this.mcLevel = level;
        this.level = level instanceof ServerLevel server ? NpcAPI.Instance().getIWorld(server) : null;
        this.pos = pos;
    }

    @Override
    public int getX() {
        return pos.getX();
    }

    @Override
    public int getY() {
        return pos.getY();
    }

    @Override
    public int getZ() {
        return pos.getZ();
    }

    @Override
    public IPos getPos() {
        return new BlockPosWrapper(pos);
    }

    @Override
    public IWorld getWorld() {
        return level;
    }

    @Override
    public String getName() {
        return getMCBlockState().getBlock().getDescriptionId();
    }

    @Override
    public boolean isRemoved() {
        BlockEntity tile = getMCTileEntity();
        return tile == null || tile.isRemoved();
    }

    @Override
    public BlockEntity getMCTileEntity() {
        return mcLevel.getBlockEntity(pos);
    }

    @Override
    public BlockState getMCBlockState() {
        return mcLevel.getBlockState(pos);
    }
}
