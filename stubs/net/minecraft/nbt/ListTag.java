// Stand-in for Minecraft's ListTag: only what this project uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    // Id of the element type; TAG_END while the list is empty and untyped.
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public byte getElementType() {
        return type;
    }

    // Adds when the element type fits, else returns false (the real list's addTag).
    public boolean addTag(int index, Tag tag) {
        if (!accepts(tag)) {
            return false;
        }
        list.add(index, tag);
        return true;
    }

    public boolean setTag(int index, Tag tag) {
        if (!accepts(tag)) {
            return false;
        }
        list.set(index, tag);
        return true;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) {
            return false;
        }
        if (type == TAG_END) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!addTag(index, tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!setTag(index, tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        return old;
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    public ListTag getList(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof ListTag tag) {
            return tag;
        }
        return new ListTag();
    }

    public short getShort(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ShortTag tag ? tag.getAsShort() : 0;
    }

    public int getInt(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    public int[] getIntArray(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0];
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag tag ? tag.getAsFloat() : 0.0F;
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) {
            return "";
        }
        Tag tag = list.get(index);
        return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied, type);
    }

    @Override
    public int sizeInBytes() {
        int size = 37 + 4 * list.size();
        for (Tag tag : list) {
            size += tag.sizeInBytes();
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return out.append(']').toString();
    }
}
