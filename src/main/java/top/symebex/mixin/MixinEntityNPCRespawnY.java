package top.symebex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Makes reset() place a respawned NPC on the ground found below its start position instead of
 * at the stored start Y, falling back to the start Y when no ground is found.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCRespawnY {

    /**
     * A NaN from the scan means no ground was found, and the stored start Y is used instead, so
     * reset never receives NaN. require = 1 makes loading fail if reset() stops calling
     * getStartYPos.
     */
    @Redirect(method = "reset",
        at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/EntityNPCInterface;getStartYPos()D"),
        remap = false, require = 1)
    private double symebex$groundYForRespawn(EntityNPCInterface npc) {
        double ground = symebex$findGroundY(npc);
        return Double.isNaN(ground) ? npc.getStartYPos() : ground;
    }

    /**
     * Scans down from the start position to the first block with a non-empty shape and returns the
     * top of that shape. For movement type 2, matching blocks at or above the start height are
     * skipped. Returns NaN when the NPC, its AI data, level or start position is missing, the start
     * position fails the level check, or nothing is found above the bottom of the world.
     */
    @Unique
    private double symebex$findGroundY(EntityNPCInterface npc) {
        // Each missing piece returns NaN rather than throwing, so the redirect can always fall
        // back to the stored Y.
        if (npc == null || npc.ais == null) { return Double.NaN; }
        Level level = npc.level();
        if (level == null) { return Double.NaN; }
        BlockPos startPos = npc.ais.startPos();
        if (startPos == null) { return Double.NaN; }
        if (!level.hasChunkAt(startPos)) { return Double.NaN; }
        BlockPos pos = startPos;
        while (pos.getY() >= level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getShape(level, pos);
            // Blocks with an empty shape are stepped through, so the scan only stops on something
            // that has a shape.
            if (shape.isEmpty()) {
                pos = pos.below();
                continue;
            }
            AABB bb = shape.bounds().move(pos);
            if (npc.ais.movementType == 2 && startPos.getY() <= pos.getY()
                && state.is(Blocks.WATER))
            {
                pos = pos.below();
                continue;
            }
            return bb.maxY;
        }
        return Double.NaN;
    }
}
