package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Writes a mob's target field directly, past setTarget and the target-change event.
 */
@Mixin(Mob.class)
public interface MobPursuitTargetAccess {
    @Accessor("target")
    void symebex$setRawTarget(LivingEntity target);
}
