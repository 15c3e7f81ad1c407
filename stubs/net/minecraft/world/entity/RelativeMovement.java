// Stand-in for Minecraft's RelativeMovement: only what this project uses.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;

    public static final Set<RelativeMovement> ALL = Set.of(values());
    public static final Set<RelativeMovement> ROTATION = Set.of(X_ROT, Y_ROT);

    public static Set<RelativeMovement> unpack(int bits) {
        Set<RelativeMovement> set = EnumSet.noneOf(RelativeMovement.class);
        for (RelativeMovement m : values()) {
            if ((bits & (1 << m.ordinal())) != 0) set.add(m);
        }
        return set;
    }

    public static int pack(Set<RelativeMovement> set) {
        int bits = 0;
        for (RelativeMovement m : set) bits |= 1 << m.ordinal();
        return bits;
    }
}
