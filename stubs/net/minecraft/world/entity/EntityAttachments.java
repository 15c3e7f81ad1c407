// Stand-in for Minecraft's EntityAttachments: only what this project uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

// Named points on an entity (passenger seat, name tag...), relative to its feet.
public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> attachments;

    EntityAttachments(Map<EntityAttachment, List<Vec3>> attachments) {
        this.attachments = attachments;
    }

    public static EntityAttachments createDefault(float width, float height) {
        return builder().build(width, height);
    }

    public static Builder builder() {
        return new Builder();
    }

    public EntityAttachments scale(float x, float y, float z) {
        Map<EntityAttachment, List<Vec3>> scaled = new EnumMap<>(EntityAttachment.class);
        attachments.forEach((k, v) -> scaled.put(k, v.stream().map(p -> p.multiply(x, y, z)).toList()));
        return new EntityAttachments(scaled);
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.get(attachment);
        // An out-of-range index is clamped to the nearest point here (index 5 with one point gives
        // point 0), whereas Minecraft's get throws an IllegalStateException and only getClamped
        // clamps.
        Vec3 point = points.get(Math.max(0, Math.min(index, points.size() - 1)));
        return point.yRot(-yRot * ((float) Math.PI / 180F));
    }

    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.get(attachment);
        return index >= 0 && index < points.size() ? points.get(index).yRot(-yRot * ((float) Math.PI / 180F)) : null;
    }

    public static class Builder {
        private final Map<EntityAttachment, List<Vec3>> attachments = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) {
            return attach(attachment, new Vec3(x, y, z));
        }

        public Builder attach(EntityAttachment attachment, Vec3 point) {
            attachments.computeIfAbsent(attachment, k -> new java.util.ArrayList<>()).add(point);
            return this;
        }

        public EntityAttachments build(float width, float height) {
            Map<EntityAttachment, List<Vec3>> built = new EnumMap<>(EntityAttachment.class);
            for (EntityAttachment a : EntityAttachment.values()) {
                List<Vec3> points = attachments.get(a);
                built.put(a, points == null ? List.of(a.defaultPoint(width, height)) : List.copyOf(points));
            }
            return new EntityAttachments(built);
        }
    }
}
