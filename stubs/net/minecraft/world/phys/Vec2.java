// Stand-in for Minecraft's Vec2: only what this project uses.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 scale(float factor) {
        return new Vec2(x * factor, y * factor);
    }

    public float dot(Vec2 other) {
        return x * other.x + y * other.y;
    }

    public Vec2 add(Vec2 other) {
        return new Vec2(x + other.x, y + other.y);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Vanilla Vec2 has only equals(Vec2) and no hashCode; this stub overrides Object's pair
     * instead.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Vec2 v && v.x == x && v.y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }
}
