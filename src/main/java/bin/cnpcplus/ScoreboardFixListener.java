package bin.cnpcplus;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import noppes.npcs.entity.EntityNPCInterface;

// Handles an NPC leaving its level for good (killed for good or discarded): it leaves its scoreboard
// team, so the server's scoreboard does not keep the NPCs that are gone.
public final class ScoreboardFixListener {

    private ScoreboardFixListener() {
    }

    @SubscribeEvent
    public static void onLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EntityNPCInterface npc) || npc.level().isClientSide()) { return; }
        Entity.RemovalReason reason = npc.getRemovalReason();
        // An unloaded NPC, or one changing dimension, comes back as the same entity with its team.
        if (reason == null || !reason.shouldDestroy()) { return; }
        npc.level().getScoreboard().removePlayerFromTeam(npc.getScoreboardName());
    }
}
