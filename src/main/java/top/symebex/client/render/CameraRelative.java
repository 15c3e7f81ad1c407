package top.symebex.client.render;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * All results are offsets from origin, e.g. world (105, 64, -3) with origin (100, 60, 0) gives (5,
 * 4, -3).
 */
public record CameraRelative(Vec3 origin) {
    public Vec3 position(Vec3 world) {
        return world.m_82546_(this.origin);
    }

    public AABB bounds(AABB world) {
        return world.m_82386_(-this.origin.f_82479_, -this.origin.f_82480_, -this.origin.f_82481_);
    }

    public static void viewProjection(Matrix4f view, Matrix4f projection, Matrix4f forward, Matrix4f inverse) {
        // projection times view, so view applies first; inverse follows forward.
        forward.set(projection).mul(view);
        inverse.set(forward).invert();
    }
}
