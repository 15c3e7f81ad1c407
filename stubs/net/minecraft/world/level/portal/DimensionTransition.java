// Stand-in for Minecraft's DimensionTransition: only what this project uses.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
                                  boolean missingRespawnBlock, PostDimensionTransition postDimensionTransition) {
    public static final PostDimensionTransition DO_NOTHING = entity -> {
    };

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
                               PostDimensionTransition postDimensionTransition) {
        this(newLevel, pos, speed, yRot, xRot, false, postDimensionTransition);
    }

    /**
     * Keeps the entity's position and rotation; Minecraft's matching constructor targets the new
     * level's adjusted shared spawn with zero rotation.
     */
    public DimensionTransition(ServerLevel newLevel, Entity entity, PostDimensionTransition postDimensionTransition) {
        this(newLevel, entity.position(), Vec3.ZERO, entity.getYRot(), entity.getXRot(), false, postDimensionTransition);
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);
    }
}
