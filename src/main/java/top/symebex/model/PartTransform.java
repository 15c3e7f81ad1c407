package top.symebex.model;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;

/**
 * Scale (indices 0-2) and offset (indices 3-5, in pixels) of one model part, X/Y/Z each.
 */
public final class PartTransform {
    private static final String KEY = "SymeBexPartTransform";
    private final float[] values = {1, 1, 1, 0, 0, 0};

    /** Implemented on MpmPartData by MixinMpmPartTransform. */
    public interface Access {
        PartTransform symebex$partTransform();
    }

    public float get(int axis) {
        return values[axis];
    }

    public void set(int axis, float value) {
        values[axis] = value;
    }

    public boolean isIdentity() {
        return values[0] == 1 && values[1] == 1 && values[2] == 1 && values[3] == 0 && values[4] == 0 && values[5] == 0;
    }

    public void read(CompoundTag tag) {
        // 5 is the float tag type. A part saved without a transform reads as the identity.
        ListTag list = tag.getList(KEY, 5);
        boolean saved = list.size() == values.length;
        for (int i = 0; i < values.length; i++) values[i] = saved ? list.getFloat(i) : i < 3 ? 1 : 0;
    }

    public void write(CompoundTag tag) {
        ListTag list = new ListTag();
        for (float value : values) list.add(FloatTag.valueOf(value));
        tag.put(KEY, list);
    }
}
