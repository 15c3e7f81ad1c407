/*
 * Static entry point that checks its arguments and hands each call to NpcHitboxStore: it reads the
 * effective size for a pose, registers a final-dimensions modifier under an id and priority, and
 * reads a revision number. A null argument fails at once with a NullPointerException that names
 * the parameter. Registering returns a Registration whose close declares no checked exception, so
 * try-with-resources needs no catch.
 */
package top.symebex.api.hitbox;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;

import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.data.NpcHitboxStore;

/**
 * Query and policy-registration entry for final NPC hitboxes.
 */
public final class NpcHitboxApi {
    private NpcHitboxApi() {}

    public static NpcHitboxSize getEffectiveHitboxSize(EntityNPCInterface npc, Pose pose) {
        return NpcHitboxStore.effectiveSize(Objects.requireNonNull(npc, "npc"), Objects.requireNonNull(pose, "pose"));
    }

    public static Registration registerFinalDimensionsModifier(
            ResourceLocation id,
            int priority,
            NpcFinalDimensionsModifier modifier) {
        return NpcHitboxStore.registerModifier(
                Objects.requireNonNull(id, "id"),
                priority,
                Objects.requireNonNull(modifier, "modifier"));
    }

    /** Revision of the NPC's hitbox, for query-side cache invalidation. */
    public static long getHitboxRevision(EntityNPCInterface npc) {
        return NpcHitboxStore.revision(Objects.requireNonNull(npc, "npc"));
    }

    @FunctionalInterface
    public interface Registration extends AutoCloseable {
        @Override
        void close();
    }
}
