// Stand-in for Minecraft's CompoundTag: only what this project uses.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    // Any form that converts to an NBT compound.
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag compound ? DataResult.success(Pair.of(compound, ops.empty()))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }

        @Override
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }
    };
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    /**
     * Keys keep insertion order here, so getAllKeys, write and copy follow that order, whereas the
     * game backs a compound with a hash map of unspecified order.
     */
    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putIntArray(String key, List<Integer> value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    // A UUID is stored as four ints, most significant first.
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public UUID getUUID(String key) {
        if (!(tags.get(key) instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        int[] v = array.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.size() == 4;
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        if (id == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsByte();
    }

    public short getShort(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsShort();
    }

    public int getInt(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsInt();
    }

    public long getLong(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0L : n.getAsLong();
    }

    public float getFloat(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0F : n.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? a.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // A list whose elements are of another type reads as a fresh empty list.
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    // Copies every entry of other into this one; compounds under the same key are merged deeply.
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag incoming && tags.get(e.getKey()) instanceof CompoundTag own) {
                own.merge(incoming);
            } else {
                tags.put(e.getKey(), e.getValue().copy());
            }
        }
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new LinkedHashMap<>();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            copied.put(e.getKey(), e.getValue().copy());
        }
        return new CompoundTag(copied);
    }

    @Override
    public int sizeInBytes() {
        int size = 48;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            size += 28 + 36 + 2 * e.getKey().length() + e.getValue().sizeInBytes();
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    // SNBT with the keys sorted, as the game prints it.
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder out = new StringBuilder("{");
        for (String key : keys) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(tags.get(key));
        }
        return out.append('}').toString();
    }
}
