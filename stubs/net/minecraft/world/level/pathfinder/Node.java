// Stand-in for Minecraft's Node: only what this project uses.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's node, no path type is held, so cloneAndMove copies none.
 */
public class Node {
    public final int x;
    public final int y;
    public final int z;
    private final int hash;
    public int heapIdx = -1;
    public float g;
    public float h;
    public float f;
    public Node cameFrom;
    public boolean closed;
    public float walkedDistance;
    public float costMalus;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hash = createHash(x, y, z);
    }

    public Node cloneAndMove(int x, int y, int z) {
        Node node = new Node(x, y, z);
        node.heapIdx = heapIdx;
        node.g = g;
        node.h = h;
        node.f = f;
        node.cameFrom = cameFrom;
        node.closed = closed;
        node.walkedDistance = walkedDistance;
        node.costMalus = costMalus;
        return node;
    }

    public static int createHash(int x, int y, int z) {
        return y & 0xFF | (x & 0x7FFF) << 8 | (z & 0x7FFF) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 0x8000 : 0);
    }

    public float distanceTo(Node other) {
        float dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float distanceToXZ(Node other) {
        float dx = other.x - x, dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    public float distanceTo(BlockPos pos) {
        float dx = pos.getX() - x, dy = pos.getY() - y, dz = pos.getZ() - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float distanceToSqr(Node other) {
        float dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceToSqr(BlockPos pos) {
        float dx = pos.getX() - x, dy = pos.getY() - y, dz = pos.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceManhattan(Node other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    public Vec3 asVec3() {
        return new Vec3(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node n && hash == n.hash && x == n.x && y == n.y && z == n.z;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public boolean inOpenSet() {
        return heapIdx >= 0;
    }

    @Override
    public String toString() {
        return "Node{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
