/*
 * While an NPC is walking home under ReturnHomeState, replaces the 0.5 offsets in the ground
 * navigator's followThePath with a value derived from the NPC's width.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

import noppes.npcs.ai.NpcGroundPathNavigator;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import top.symebex.ai.ReturnHomeState;

@Mixin(value = NpcGroundPathNavigator.class, remap = false)
public abstract class MixinNpcGroundPathNavigatorReturnTolerance extends PathNavigation {
    protected MixinNpcGroundPathNavigatorReturnTolerance(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * require = 2 expects both 0.5 constants. Width 0.6 gives (int)1.6 = 1, so 0.5; width 1.4
     * gives (int)2.4 = 2, so 1.0.
     */
    @ModifyConstant(method = "followThePath", constant = @Constant(doubleValue = 0.5), require = 2)
    private double symebex$returnWaypointCenter(double original) {
        return mob instanceof EntityNPCInterface npc && ReturnHomeState.target(npc) != null
                ? (int) (mob.getBbWidth() + 1.0F) * 0.5 : original;
    }
}
