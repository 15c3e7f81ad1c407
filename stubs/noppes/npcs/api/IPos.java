// Stand-in for the NPC mod's IPos: only what this project uses.
package noppes.npcs.api;

import net.minecraft.core.BlockPos;

public interface IPos {
    int getX();

    int getY();

    int getZ();

    IPos up(int n);

    IPos offset(int x, int y, int z);

    double distanceTo(IPos pos);

    BlockPos getMCBlockPos();
}
