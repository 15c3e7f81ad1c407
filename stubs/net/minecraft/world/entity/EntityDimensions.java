// Stand-in for Minecraft's EntityDimensions: only what this project uses.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    private EntityDimensions(float width, float height, boolean fixed) {
        this(width, height, height * 0.85F, EntityAttachments.createDefault(width, height), fixed);
    }

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, true);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public EntityDimensions scale(float factor) {
        return scale(factor, factor);
    }

    public EntityDimensions scale(float widthFactor, float heightFactor) {
        if (fixed || widthFactor == 1.0F && heightFactor == 1.0F) return this;
        return new EntityDimensions(width * widthFactor, height * heightFactor, eyeHeight * heightFactor,
                attachments.scale(widthFactor, heightFactor, widthFactor), false);
    }

    public EntityDimensions withEyeHeight(float newEyeHeight) {
        return new EntityDimensions(width, height, newEyeHeight, attachments, fixed);
    }

    public EntityDimensions withAttachments(EntityAttachments.Builder builder) {
        return new EntityDimensions(width, height, eyeHeight, builder.build(width, height), fixed);
    }
}
