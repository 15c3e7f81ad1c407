// Stand-in for Minecraft's WorldBorder: only what this project uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(double x, double z) {
        return isWithinBounds(x, z, x, z);
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ, box.maxX - 1.0E-5F, box.maxZ - 1.0E-5F);
    }

    private boolean isWithinBounds(double minX, double minZ, double maxX, double maxZ) {
        return minX >= getMinX() && maxX < getMaxX() + (minX == maxX ? 1.0E-5 : 0) && minZ >= getMinZ() && maxZ < getMaxZ() + (minZ == maxZ ? 1.0E-5 : 0);
    }

    public double getMinX() {
        return centerX - size / 2.0;
    }

    public double getMinZ() {
        return centerZ - size / 2.0;
    }

    public double getMaxX() {
        return centerX + size / 2.0;
    }

    public double getMaxZ() {
        return centerZ + size / 2.0;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    /**
     * setCenter and setSize only store values; Minecraft's border also notifies its listeners of
     * each change.
     */
    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
