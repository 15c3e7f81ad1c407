package top.symebex.script.tools;

/** A point or vector of the script tools (Math.Position), with the vector maths its callers use. */
public record Position(double x, double y, double z) {
    public boolean isFinite() {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    /** A zero vector stays zero, so callers can test isZero() afterwards. */
    public Position normalize() {
        double length = Math.sqrt(lengthSquared());
        return length == 0 ? new Position(0, 0, 0) : scale(1 / length);
    }

    public Position add(Position other) {
        return new Position(x + other.x, y + other.y, z + other.z);
    }

    public Position subtract(Position other) {
        return new Position(x - other.x, y - other.y, z - other.z);
    }

    public Position scale(double factor) {
        return new Position(x * factor, y * factor, z * factor);
    }

    public double dot(Position other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double lengthSquared() {
        return dot(this);
    }

    public double distance(Position other) {
        return Math.sqrt(distanceSquared(other));
    }

    public double distanceSquared(Position other) {
        return subtract(other).lengthSquared();
    }
}
