// Stand-in for Minecraft's VoxelShape: only what this project uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A shape is a union of boxes, in block-local coordinates unless moved.
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.get(0);
        for (AABB box : boxes) bounds = bounds.minmax(box);
        return bounds;
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>();
        for (AABB box : boxes) moved.add(box.move(x, y, z));
        return new VoxelShape(moved);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public VoxelShape singleEncompassing() {
        return isEmpty() ? this : new VoxelShape(List.of(bounds()));
    }

    // Nearest entry point of the segment into the shape placed at pos, or null.
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            // This tests the start point itself and reports that point as the location. Minecraft
            // instead tests and reports a point nudged a thousandth of the segment past the start.
            if (box.contains(from)) {
                return new BlockHitResult(from, nearest(delta).getOpposite(), pos, true);
            }
            var hit = box.clip(from, to);
            if (hit.isPresent()) {
                Vec3 p = hit.get();
                double d = p.distanceToSqr(from);
                if (d < bestDist) {
                    bestDist = d;
                    best = new BlockHitResult(p, faceOf(box, p), pos, false);
                }
            }
        }
        return best;
    }

    // The direction closest to the vector.
    public static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ax >= ay && ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static Direction faceOf(AABB box, Vec3 p) {
        double[] gaps = {Math.abs(p.x - box.minX), Math.abs(p.x - box.maxX), Math.abs(p.y - box.minY),
                Math.abs(p.y - box.maxY), Math.abs(p.z - box.minZ), Math.abs(p.z - box.maxZ)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) {
            if (gaps[i] < gaps[best]) best = i;
        }
        return faces[best];
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
