// Stand-in for Minecraft's FeatureFlagSet: only what this project uses.
package net.minecraft.world.flag;

// Every feature of this stand-in is enabled, so a set only needs to exist.
public final class FeatureFlagSet {
    static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return true;
    }

    public boolean contains(Object flag) {
        return true;
    }
}
