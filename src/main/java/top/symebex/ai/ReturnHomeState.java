package top.symebex.ai;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Tracks the home position each NPC is currently returning to.
 */
public final class ReturnHomeState {
    /**
     * Synchronized wrapper over a weak map. An entry goes away once its NPC is collected.
     */
    private static final Map<EntityNPCInterface, Vec3> ACTIVE =
        Collections.synchronizedMap(new WeakHashMap<>());

    private ReturnHomeState() {
    }

    public static void start(EntityNPCInterface npc, Vec3 target) {
        ACTIVE.put(npc, target);
    }

    public static Vec3 end(EntityNPCInterface npc) {
        return ACTIVE.remove(npc);
    }

    public static Vec3 target(EntityNPCInterface npc) {
        return ACTIVE.get(npc);
    }

    /**
     * Horizontal tolerance is 0.02 blocks on each axis, but Y may differ by up to one block.
     */
    public static boolean arrived(EntityNPCInterface npc, Vec3 target) {
        return Math.abs(target.x - npc.getX()) <= 0.02 && Math.abs(target.z - npc.getZ()) <= 0.02
            && Math.abs(target.y - npc.getY()) <= 1.0;
    }

    /**
     * Returns the home target when ground navigation has finished and the NPC
     * stands on the ground within 1.5 blocks of it, otherwise {@code null}.
     */
    public static Vec3 finalApproach(EntityNPCInterface npc) {
        Vec3 target = target(npc);
        if (target == null || !(npc.getNavigation() instanceof GroundPathNavigation nav)) return null;
        // The height gap must be within the NPC's step height.
        if (!nav.isDone() || !npc.onGround() || npc.isInWaterOrBubble() || npc.onClimbable()
            || Math.abs(target.y - npc.getY()) > npc.maxUpStep()) return null;
        double dx = target.x - npc.getX(), dz = target.z - npc.getZ();
        // 2.25 is 1.5 squared.
        return dx * dx + dz * dz <= 2.25 ? target : null;
    }
}
