/*
 * Supplies scripts with value records (block positions, rays, boxes, segments, spheres) and
 * stateless helpers for interpolation, angle wrapping and simple geometric tests. The helpers
 * build on one another: mapRange combines inverseLerp and lerp, smoothStep and approach go through
 * clamp, and box containment and distance go through closestPoint. The ray test reports a hit
 * distance or a MATH failure code through OperationResult instead of throwing.
 */
package top.symebex.script.tools;

public final class ScriptMath {
    public record BlockPosition(int x, int y, int z) {}
    public record Ray(Position origin, Position direction) {}
    public record Box(Position min, Position max) {}
    public record LineSegment(Position start, Position end) {}
    public record Sphere(Position center, double radius) {}

    public Position position(double x, double y, double z) { return new Position(x, y, z); }
    public BlockPosition blockPosition(int x, int y, int z) { return new BlockPosition(x, y, z); }
    public Ray ray(Position start, Position direction) { return new Ray(start, direction); }
    /**
     * The corners are sorted per axis, so box((5,0,2),(1,3,0)) gives min (1,0,0) and max (5,3,2),
     * which the clamps in closestPoint need.
     */
    public Box box(Position a, Position b) {
        return new Box(new Position(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()),
            Math.min(a.z(), b.z())), new Position(Math.max(a.x(), b.x()),
            Math.max(a.y(), b.y()), Math.max(a.z(), b.z())));
    }
    public LineSegment segment(Position start, Position end) { return new LineSegment(start, end); }
    public Sphere sphere(Position center, double radius) {
        if (!Double.isFinite(radius) || radius < 0) throw new IllegalArgumentException("radius must be finite and nonnegative");
        return new Sphere(center, radius);
    }

    public double clamp(double value, double min, double max) {
        if (min > max) throw new IllegalArgumentException("min must be <= max");
        return Math.max(min, Math.min(max, value));
    }
    public double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Equal bounds return 0 to avoid dividing by zero.
     */
    public double inverseLerp(double a, double b, double value) { return a == b ? 0 : (value - a) / (b - a); }
    public double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        return lerp(outMin, outMax, inverseLerp(inMin, inMax, value));
    }
    /**
     * Java's % keeps the sign of the dividend, so -90 gives -90 and is shifted to 270; adding 0.0
     * turns a negative zero, as from -360, into 0.0.
     */
    public double normalizeDegrees(double angle) { double a = angle % 360.0; return a < 0 ? a + 360.0 : a + 0.0; }
    /**
     * The result lies in [-180, 180): 190 maps to -170 and 180 maps to -180.
     */
    public double wrapDegrees(double angle) { double a = normalizeDegrees(angle); return a >= 180 ? a - 360 : a; }
    /**
     * A negative maxDelta makes clamp throw; for example approach(10, 3, 2) moves by clamp(-7, -2,
     * 2) to 8.
     */
    public double approach(double current, double target, double maxDelta) {
        return current + clamp(target - current, -maxDelta, maxDelta);
    }
    public double smoothStep(double edge0, double edge1, double value) {
        double t = clamp(inverseLerp(edge0, edge1, value), 0, 1); return t * t * (3 - 2 * t);
    }

    /**
     * A point is inside exactly when clamping it to the box leaves it unchanged, so faces count as
     * inside; the box needs min <= max per axis or clamp throws.
     */
    public boolean containsPoint(Box box, Position point) { return closestPoint(box, point).equals(point); }
    public boolean intersects(Box a, Box b) {
        return a.min.x() <= b.max.x() && a.max.x() >= b.min.x() && a.min.y() <= b.max.y()
            && a.max.y() >= b.min.y() && a.min.z() <= b.max.z() && a.max.z() >= b.min.z();
    }
    public Position closestPoint(Box box, Position point) {
        return new Position(clamp(point.x(), box.min.x(), box.max.x()),
            clamp(point.y(), box.min.y(), box.max.y()), clamp(point.z(), box.min.z(), box.max.z()));
    }
    public double distanceTo(Box box, Position point) { return closestPoint(box, point).distance(point); }
    public Position closestPointOnSegment(LineSegment line, Position point) {
        Position direction = line.end.subtract(line.start);
        if (direction.isZero()) return line.start;
        // t is the projection of the point onto the segment as a fraction of its length, clamped
        // to the ends: for segment (0,0,0)-(10,0,0) and point (4,3,0), t = 40/100 = 0.4, giving
        // (4,0,0).
        double t = clamp(point.subtract(line.start).dot(direction) / direction.lengthSquared(), 0, 1);
        return line.start.add(direction.scale(t));
    }
    public double distanceToSegment(LineSegment line, Position point) {
        return closestPointOnSegment(line, point).distance(point);
    }
    public boolean containsPoint(Sphere sphere, Position point) {
        return sphere.center.distanceSquared(point) <= sphere.radius * sphere.radius;
    }
    public boolean intersects(Sphere a, Sphere b) {
        // The squared distance is compared with the squared sum of radii, so touching spheres
        // count as intersecting.
        double radius = a.radius + b.radius; return a.center.distanceSquared(b.center) <= radius * radius;
    }

    // Slab test; returns the distance along the normalized ray to the first hit
    public OperationResult<Double> intersectRayAABB(Ray ray, Box box) {
        Position direction = ray.direction.normalize();
        if (direction.isZero() || !ray.origin.isFinite()) return OperationResult.failure("MATH", "INVALID_RAY");
        double[] origin = {ray.origin.x(), ray.origin.y(), ray.origin.z()};
        double[] dir = {direction.x(), direction.y(), direction.z()};
        double[] min = {box.min.x(), box.min.y(), box.min.z()};
        double[] max = {box.max.x(), box.max.y(), box.max.z()};
        // near starts at 0, so hits behind the origin are ignored and an origin inside the box
        // returns 0. For origin (0,0,0), direction (1,0,0) and box (2,-1,-1)-(4,1,1), x gives near
        // 2 and far 4, and y and z have zero direction with the origin in range, so the result is
        // 2.
        double near = 0, far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            // A zero component can never cross that slab, so the origin must already lie within
            // it.
            if (dir[i] == 0) { if (origin[i] < min[i] || origin[i] > max[i]) return OperationResult.failure("MATH", "MISS"); continue; }
            double t0 = (min[i] - origin[i]) / dir[i], t1 = (max[i] - origin[i]) / dir[i];
            // Dividing by a negative component swaps t0 and t1, which the min and max absorb.
            near = Math.max(near, Math.min(t0, t1)); far = Math.min(far, Math.max(t0, t1));
            if (near > far) return OperationResult.failure("MATH", "MISS");
        }
        return OperationResult.success(near);
    }
}
