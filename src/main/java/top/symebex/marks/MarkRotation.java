/*
 * Holds two rotation flags on a mark and copies them to and from NBT under fixed keys. Both static
 * helpers cast the given object, so it must implement this interface.
 */
package top.symebex.marks;

import net.minecraft.nbt.CompoundTag;

public interface MarkRotation {
    boolean symebex$horizontal();

    boolean symebex$vertical();

    void symebex$rotation(boolean horizontal, boolean vertical);

    /**
     * A key missing from the tag reads as false, so loading an older tag clears both flags.
     */
    static void read(Object mark, CompoundTag tag) {
        MarkRotation self = (MarkRotation) mark;
        self.symebex$rotation(tag.getBoolean("SymeBexRotateHorizontal"),
                tag.getBoolean("SymeBexRotateVertical"));
    }

    static void write(Object mark, CompoundTag tag) {
        MarkRotation self = (MarkRotation) mark;
        tag.putBoolean("SymeBexRotateHorizontal", self.symebex$horizontal());
        tag.putBoolean("SymeBexRotateVertical", self.symebex$vertical());
    }
}
