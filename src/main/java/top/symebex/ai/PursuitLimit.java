package top.symebex.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Per-NPC pursuit limit: a radius around the NPC's home outside which it
 * will not take new targets.
 */
public interface PursuitLimit {

    boolean symebex$isPursuitLimited();
    void symebex$setPursuitLimited(boolean limited);

    float symebex$getPursuitRadius();
    void symebex$setPursuitRadius(float radius);

    /** The NPC's start position. */
    static Vec3 home(EntityNPCInterface npc) {
        return new Vec3(npc.getStartXPos(), npc.getStartYPos(), npc.getStartZPos());
    }

    /** {@code false} for NPCs without the limit, so {@link #filterTarget} is a no-op for them. */
    static boolean outside(EntityNPCInterface npc, LivingEntity target) {
        // npc.advanced must implement this interface, or the cast throws.
        PursuitLimit self = (PursuitLimit) npc.advanced;
        float radius = self.symebex$getPursuitRadius();
        // Squared check against home, not the NPC: radius 16 rejects targets whose squared
        // distance from home exceeds 256.
        return self.symebex$isPursuitLimited() && target.distanceToSqr(home(npc)) > radius * radius;
    }

    /**
     * Cancels a new target on a server-side NPC while it is frozen or
     * disengaging, or when the target lies outside its pursuit radius.
     */
    static void filterTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof EntityNPCInterface npc)) return;
        // Client-side events and target clears (null) pass through, so dropping a target is never
        // cancelled.
        if (npc.level().isClientSide() || event.getNewAboutToBeSetTarget() == null) return;
        NpcControlAccess state = (NpcControlAccess) npc;
        if (state.symebex$isFrozen() || state.symebex$isDisengaging()
            || outside(npc, event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
    }
}
