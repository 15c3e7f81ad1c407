// Stand-in for Minecraft's Direction: only what this project uses.
package net.minecraft.core;

public enum Direction {
    DOWN(1, "down", 0, -1, 0),
    UP(0, "up", 0, 1, 0),
    NORTH(3, "north", 0, 0, -1),
    SOUTH(2, "south", 0, 0, 1),
    WEST(5, "west", -1, 0, 0),
    EAST(4, "east", 1, 0, 0);

    private final int oppositeIndex;
    private final String name;
    private final Vec3i normal;

    Direction(int oppositeIndex, String name, int x, int y, int z) {
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.normal = new Vec3i(x, y, z);
    }

    public static Direction from2DDataValue(int value) {
        switch (Math.abs(value % 4)) {
            case 0:
                return SOUTH;
            case 1:
                return WEST;
            case 2:
                return NORTH;
            default:
                return EAST;
        }
    }

    // The horizontal direction a yaw (degrees) faces: 0 south, 90 west, 180 north, 270 east.
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    // The direction whose normal points most along (x, y, z).
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every real dot product means a zero vector gives DOWN, the first value;
        // the game starts from a tiny positive bound, so a zero vector gives NORTH there.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public Axis getAxis() {
        return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getNormal() {
        return normal;
    }

    public String getName() {
        return name;
    }

    public static Direction byName(String name) {
        for (Direction d : values()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
