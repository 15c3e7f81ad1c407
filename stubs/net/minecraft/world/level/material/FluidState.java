// Stand-in for Minecraft's FluidState: only what this project uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Either empty or a full source of the fluid its block holds.
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, 0);
    private final net.minecraft.world.level.block.Block block;
    private final int amount;

    public FluidState(net.minecraft.world.level.block.Block block, int amount) {
        this.block = block;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return block == null || amount <= 0;
    }

    public boolean isSource() {
        return !isEmpty() && amount == 8;
    }

    public int getAmount() {
        return amount;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /**
     * Level and position are ignored; Minecraft gives full height when the same fluid is above,
     * but here it is always amount over nine.
     */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return getOwnHeight();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return isEmpty() ? Shapes.empty() : Shapes.box(0.0, 0.0, 0.0, 1.0, getOwnHeight(), 1.0);
    }

    public BlockState createLegacyBlock() {
        return isEmpty() ? Blocks.AIR.defaultBlockState() : block.defaultBlockState();
    }
}
