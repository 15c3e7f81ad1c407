/*
 * Describes an entity footprint whose x and z extents can differ, giving a box centred on x and z
 * that rises from y.
 */
package top.symebex.data;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;

public final class NpcRectangularDimensions extends EntityDimensions {
    public final float xWidth;
    public final float zLength;

    public NpcRectangularDimensions(float xWidth, float zLength, float height) {
        // The parent stores the larger side as its one width, so its square covers the rectangle;
        // for 2 by 1 the parent width is 2.
        super(Math.max(xWidth, zLength), height, false);
        this.xWidth = xWidth;
        this.zLength = zLength;
    }

    @Override
    public AABB m_20384_(double x, double y, double z) {
        return new AABB(x - xWidth / 2, y, z - zLength / 2, x + xWidth / 2, y + f_20378_, z + zLength / 2);
    }

    @Override
    public EntityDimensions m_20390_(float horizontal, float vertical) {
        // Both horizontal sides scale by the same factor; a scale of 1 and 1 returns this same
        // instance.
        return horizontal == 1 && vertical == 1 ? this : new NpcRectangularDimensions(xWidth * horizontal, zLength * horizontal, f_20378_ * vertical);
    }
}
