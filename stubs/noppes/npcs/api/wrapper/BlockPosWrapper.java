// Stand-in for the NPC mod's BlockPosWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.core.BlockPos;
import noppes.npcs.api.IPos;

public class BlockPosWrapper implements IPos {
    private final BlockPos pos;

    public BlockPosWrapper(BlockPos pos) {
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
    public IPos up(int n) {
        return new BlockPosWrapper(pos.above(n));
    }

    @Override
    public IPos offset(int x, int y, int z) {
        return new BlockPosWrapper(pos.offset(x, y, z));
    }

    @Override
    public double distanceTo(IPos other) {
        double dx = getX() - other.getX();
        double dy = getY() - other.getY();
        double dz = getZ() - other.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public BlockPos getMCBlockPos() {
        return pos;
    }
}
