// Stand-in for Minecraft's FeatureFlags: only what this project uses.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.ALL;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.ALL;
}
