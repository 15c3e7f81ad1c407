// Stand-in for the NPC mod's NPCAttackSelector: only what this project uses.
package noppes.npcs.ai.selector;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.entity.EntityNPCInterface;

// Which living entities an npc will pick as target.
public class NPCAttackSelector implements Predicate<LivingEntity> {
    private EntityNPCInterface npc;

    public NPCAttackSelector(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public boolean isEntityApplicable(LivingEntity entity) {
        if (!entity.isAlive() || entity == npc || npc.isKilled() || !npc.isInRange(entity, npc.stats.aggroRange)) {
            return false;
        }
        if (entity.isInvisible() && !npc.ais.attackInvisible) {
            return false;
        }
        if (npc.ais.directLOS && !npc.getSensing().hasLineOfSight(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && npc.getFaction() != null
                    && npc.getFaction().isAggressiveToPlayer(player);
        }
        if (entity instanceof EntityNPCInterface other) {
            if (other.isKilled() || npc.getFaction() == null || other.getFaction() == null) {
                return false;
            }
            return npc.advanced.attackOtherFactions && npc.getFaction().isAggressiveToNpc(other);
        }
        return entity instanceof Monster && npc.getFaction() != null && npc.getFaction().attackedByMobs;
    }

    @Override
    public boolean test(LivingEntity entity) {
        return isEntityApplicable(entity);
    }
}
