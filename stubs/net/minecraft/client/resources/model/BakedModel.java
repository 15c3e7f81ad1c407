// Stand-in for Minecraft's BakedModel: a baked item or block model; only its flags are offered.
package net.minecraft.client.resources.model;

public interface BakedModel {
    default boolean useAmbientOcclusion() {
        return true;
    }

    default boolean isGui3d() {
        return false;
    }

    default boolean usesBlockLight() {
        return false;
    }

    default boolean isCustomRenderer() {
        return false;
    }
}
