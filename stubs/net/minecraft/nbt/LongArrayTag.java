// Stand-in for Minecraft's LongArrayTag: only what this project uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only the raw array; the game's class is also a list of LongTag elements, which this stub
 * does not offer.
 */
public final class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public LongArrayTag(List<? extends Number> values) {
        this.data = new long[values.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = values.get(i).longValue();
        }
    }

    public long[] getAsLongArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long v : data) {
            output.writeLong(v);
        }
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public int sizeInBytes() {
        return 24 + 8 * data.length;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return out.append(']').toString();
    }
}
