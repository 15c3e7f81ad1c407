// Stand-in for the NPC mod's CombatHandler: only what this project uses.
package noppes.npcs;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityNPCInterface;

// Who damaged the npc in the current fight, and how much.
public class CombatHandler {
    private final Map<LivingEntity, Float> aggressors = new HashMap<>();
    private final EntityNPCInterface npc;
    private long startTime;

    public CombatHandler(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void damage(LivingEntity attacker, float amount) {
        if (aggressors.isEmpty() && npc.level() != null) {
            startTime = npc.level().getGameTime();
        }
        aggressors.merge(attacker, amount, Float::sum);
    }

    public Map<LivingEntity, Float> getAggressors() {
        return aggressors;
    }

    public boolean isInCombat() {
        return !aggressors.isEmpty();
    }

    public long getStartTime() {
        return startTime;
    }

    public void reset() {
        aggressors.clear();
        startTime = 0;
    }
}
