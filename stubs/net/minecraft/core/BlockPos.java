// Stand-in for Minecraft's BlockPos: only what this project uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    // asLong layout: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;
    private static final int Z_OFFSET = Y_BITS;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i pos) {
        this(pos.getX(), pos.getY(), pos.getZ());
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & XZ_MASK) << X_OFFSET | ((long) z & XZ_MASK) << Z_OFFSET | (long) y & Y_MASK;
    }

    public static int getX(long packed) {
        return (int) (packed << 64 - X_OFFSET - XZ_BITS >> 64 - XZ_BITS);
    }

    public static int getY(long packed) {
        return (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
    }

    public static int getZ(long packed) {
        return (int) (packed << 64 - Z_OFFSET - XZ_BITS >> 64 - XZ_BITS);
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i delta) {
        return offset(delta.getX(), delta.getY(), delta.getZ());
    }

    public BlockPos subtract(Vec3i delta) {
        return offset(-delta.getX(), -delta.getY(), -delta.getZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos west() {
        return relative(Direction.WEST);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int n) {
        return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
    }

    public BlockPos immutable() {
        return this;
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    // Every position in the box around center, nearest (by Manhattan distance) first.
    public static Iterable<BlockPos> withinManhattan(BlockPos center, int rx, int ry, int rz) {
        return () -> new Iterator<>() {
            private final int maxDistance = rx + ry + rz;
            private int distance = -1;
            private Iterator<BlockPos> layer = List.<BlockPos>of().iterator();

            @Override
            public boolean hasNext() {
                while (!layer.hasNext() && distance < maxDistance) {
                    distance++;
                    layer = layer(distance).iterator();
                }
                return layer.hasNext();
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return layer.next();
            }

            private List<BlockPos> layer(int d) {
                List<BlockPos> out = new ArrayList<>();
                for (int dx = -Math.min(rx, d); dx <= Math.min(rx, d); dx++) {
                    int restX = d - Math.abs(dx);
                    for (int dy = -Math.min(ry, restX); dy <= Math.min(ry, restX); dy++) {
                        int dz = restX - Math.abs(dy);
                        if (dz > rz) {
                            continue;
                        }
                        // This stub yields a new BlockPos for each position, while the game's
                        // version reuses one mutable cursor that callers must copy with
                        // immutable().
                        out.add(center.offset(dx, dy, dz));
                        if (dz != 0) {
                            out.add(center.offset(dx, dy, -dz));
                        }
                    }
                }
                return out;
            }
        };
    }

    // Every position in the box from a to b (inclusive), x fastest, then y, then z.
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX());
        int minY = Math.min(a.getY(), b.getY());
        int minZ = Math.min(a.getZ(), b.getZ());
        int width = Math.max(a.getX(), b.getX()) - minX + 1;
        int height = Math.max(a.getY(), b.getY()) - minY + 1;
        int depth = Math.max(a.getZ(), b.getZ()) - minZ + 1;
        long total = (long) width * height * depth;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) {
                    throw new NoSuchElementException();
                }
                long i = index++;
                int x = (int) (i % width);
                int y = (int) (i / width % height);
                int z = (int) (i / width / height);
                // This stub builds a fresh BlockPos each step, unlike the game, whose iterator
                // keeps updating one MutableBlockPos, so callers there must call immutable()
                // before storing a position.
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(Vec3i pos) {
            return set(pos.getX(), pos.getY(), pos.getZ());
        }

        public MutableBlockPos move(Direction direction) {
            return set(getX() + direction.getStepX(), getY() + direction.getStepY(), getZ() + direction.getStepZ());
        }

        @Override
        public MutableBlockPos setX(int x) {
            super.setX(x);
            return this;
        }

        @Override
        public MutableBlockPos setY(int y) {
            super.setY(y);
            return this;
        }

        @Override
        public MutableBlockPos setZ(int z) {
            super.setZ(z);
            return this;
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
