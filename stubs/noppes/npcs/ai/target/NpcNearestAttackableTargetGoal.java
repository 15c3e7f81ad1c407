// Stand-in for the NPC mod's NpcNearestAttackableTargetGoal: only what this project uses.
package noppes.npcs.ai.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

// Picks the nearest entity of a class that the selector accepts.
public class NpcNearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetClass;
    private final int targetChance;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity targetEntity;

    public NpcNearestAttackableTargetGoal(Mob mob, Class<T> targetClass, int chance, boolean mustSee,
            boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetClass = targetClass;
        this.targetChance = chance;
        this.selector = selector;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (targetChance > 0 && mob.getRandom().nextInt(targetChance) != 0) {
            return false;
        }
        double range = getFollowDistance();
        List<T> list = mob.level().getEntitiesOfClass(targetClass, mob.getBoundingBox().inflate(range, 4.0, range),
                entity -> entity != mob && (selector == null || selector.test(entity)));
        if (list.isEmpty()) {
            return false;
        }
        list.sort(Comparator.comparingDouble(mob::distanceToSqr));
        targetEntity = list.get(0);
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (selector == null || selector.test(target))
                && mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance();
    }

    @Override
    public void start() {
        mob.setTarget(targetEntity);
        super.start();
    }
}
