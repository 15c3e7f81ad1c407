// Stand-in for Minecraft's IntArrayTag: only what this project uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only the raw array; the game's class is also a list of IntTag elements, which this stub
 * does not offer.
 */
public final class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public IntArrayTag(List<? extends Number> values) {
        this.data = new int[values.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = values.get(i).intValue();
        }
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int v : data) {
            output.writeInt(v);
        }
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public int sizeInBytes() {
        return 24 + 4 * data.length;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("");
        }
        return out.append(']').toString();
    }
}
