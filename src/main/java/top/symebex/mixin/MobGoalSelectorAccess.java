package top.symebex.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a mob's goal selector, so the damage-inspection goal can be added to an NPC.
 */
@Mixin(Mob.class)
public interface MobGoalSelectorAccess {
    @Accessor("goalSelector")
    GoalSelector symebex$getGoalSelector();
}
