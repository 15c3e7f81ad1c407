package bin.cnpcplus.leakfix;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import noppes.npcs.controllers.data.MarkData;

import top.symebex.mixin.MarkDataAccess;

// Handles a living entity leaving its level for good (unloaded, killed, discarded, logged out): its
// MarkData lets go of the entity, so a cache still holding the marks no longer keeps the entity.
public final class MarkDataCleanup {

    private MarkDataCleanup() {
    }

    @SubscribeEvent
    public static void onLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof LivingEntity living)) { return; }
        Entity.RemovalReason reason = living.getRemovalReason();
        // A player changing dimension leaves and joins again as the same entity with its marks.
        if (reason == null || reason == Entity.RemovalReason.CHANGED_DIMENSION) { return; }
        ((MarkDataAccess) MarkData.get(living)).symebex$entity(null);
    }
}
