/*
 * Converts world-space positions and boxes into coordinates relative to a camera origin by
 * subtracting that origin. It also builds a combined view-projection matrix together with its
 * inverse.
 */
package top.symebex.client.render;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public record CameraRelative(Vec3 origin) {
    public Vec3 position(Vec3 world) {
        return world.subtract(this.origin);
    }

    public AABB bounds(AABB world) {
        return world.move(-this.origin.x, -this.origin.y, -this.origin.z);
    }

    public static void viewProjection(Matrix4f view, Matrix4f projection, Matrix4f forward, Matrix4f inverse) {
        // With projection on the left, a point is transformed by view first and then by
        // projection.
        forward.set(projection).mul(view);
        inverse.set(forward).invert();
    }
}
