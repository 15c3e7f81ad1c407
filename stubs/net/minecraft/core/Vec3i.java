// Stand-in for Minecraft's Vec3i: only what this project uses.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    // Only the mutable subclass changes its coordinates.
    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    public double distSqr(Vec3i other) {
        return distToLowCornerSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distToLowCornerSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Vec3i other, double distance) {
        return distSqr(other) < distance * distance;
    }

    public int distManhattan(Vec3i other) {
        return Math.abs(other.getX() - x) + Math.abs(other.getY() - y) + Math.abs(other.getZ() - z);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    // By y, then z, then x.
    @Override
    public int compareTo(Vec3i other) {
        if (y != other.getY()) {
            return Integer.compare(y, other.getY());
        }
        if (z != other.getZ()) {
            return Integer.compare(z, other.getZ());
        }
        return Integer.compare(x, other.getX());
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
