package top.symebex.ai;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers for NPC sight checks.
 */
public final class NpcSightGuard {
    private NpcSightGuard() {
    }

    public static boolean isFinite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    /**
     * Walks the block line between two points. Fails for non-finite points,
     * points more than 128 blocks apart, or when any block on the line is
     * not loaded.
     */
    public static boolean canTrace(Vec3 origin, Vec3 target, Predicate<BlockPos> isLoaded) {
        if (!isFinite(origin) || !isFinite(target)) return false;
        // 128 * 128 = 16384 is compared with the squared distance, avoiding a square root.
        if (origin.distanceToSqr(target) > 128 * 128) return false;

        // The visitor returns FALSE at the first unloaded block and null to keep walking. TRUE is
        // returned only when every block was loaded.
        return BlockGetter.traverseBlocks(origin, target, isLoaded, (loaded, pos) -> {
            if (!loaded.test(pos)) return Boolean.FALSE;
            return null;
        }, loaded -> Boolean.TRUE);
    }
}
