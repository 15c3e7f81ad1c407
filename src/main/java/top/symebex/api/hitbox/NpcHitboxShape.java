package top.symebex.api.hitbox;

import java.util.Objects;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;

/** Final hitbox shape.  The bounds are local to the entity origin. */
public record NpcHitboxShape(
        EntityDimensions dimensions,
        AABB localBounds) {
    /**
     * Both parts are required, so makeBoundingBox never works on null bounds.
     */
    public NpcHitboxShape {
        Objects.requireNonNull(dimensions, "dimensions");
        Objects.requireNonNull(localBounds, "localBounds");
    }

    /**
     * Shifts local bounds to a world position, e.g. local x 0..1 at x=5 gives 5..6.
     */
    public AABB makeBoundingBox(double x, double y, double z) {
        return localBounds.move(x, y, z);
    }
}
