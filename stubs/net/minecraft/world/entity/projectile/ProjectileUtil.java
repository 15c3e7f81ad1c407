// Stand-in for Minecraft's ProjectileUtil: only what this project uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 foundPoint = null;
        for (Entity entity : level.getEntities(projectile, box, filter)) {
            AABB target = entity.getBoundingBox().inflate(0.3);
            Optional<Vec3> point = target.clip(from, to);
            if (point.isPresent()) {
                double d = from.distanceToSqr(point.get());
                if (d < best) {
                    best = d;
                    found = entity;
                    foundPoint = point.get();
                }
            }
        }
        // The hit carries the point where the path enters the inflated box; Minecraft's matching
        // overload builds its result from the entity alone, so its location is the entity's
        // position.
        return found == null ? null : new EntityHitResult(found, foundPoint);
    }
}
