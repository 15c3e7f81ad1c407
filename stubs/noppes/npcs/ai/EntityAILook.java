// Stand-in for the NPC mod's EntityAILook: only what this project uses.
package noppes.npcs.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import noppes.npcs.entity.EntityNPCInterface;

// Turns the npc's head: to its target, a forced entity, or its set orientation when standing.
public class EntityAILook extends Goal {
    private final EntityNPCInterface npc;
    private boolean forced;
    private LivingEntity forcedEntity;

    public EntityAILook(EntityNPCInterface npc) {
        this.npc = npc;
        setFlags(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return !npc.isKilled() && npc.isAlive();
    }

    public void setForced(LivingEntity entity) {
        forcedEntity = entity;
        forced = entity != null;
    }

    @Override
    public void tick() {
        LivingEntity look = forced ? forcedEntity : npc.getTarget();
        if (look != null && look.isAlive()) {
            npc.getLookControl().setLookAt(look, 10.0F, npc.getMaxHeadXRot());
            return;
        }
        if (forced) {
            forced = false;
            forcedEntity = null;
        }
        // Standing type 1 keeps the set orientation.
        if (npc.ais.getStandingType() == 1 && npc.getNavigation().isDone()) {
            npc.yHeadRot = npc.ais.orientation;
            npc.yBodyRot = npc.ais.orientation;
        }
    }
}
