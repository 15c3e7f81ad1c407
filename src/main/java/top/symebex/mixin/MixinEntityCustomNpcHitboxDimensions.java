/*
 * Hooks the NPC's dimension getter at return, so NpcHitboxApi has the final say on the NPC's size
 * for each pose after the upstream computation has run.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.api.hitbox.NpcHitboxApi;

@Mixin(value = EntityCustomNpc.class, priority = 900, remap = false)
public abstract class MixinEntityCustomNpcHitboxDimensions {
    // Lets the hitbox API adjust the dimensions the NPC would otherwise return.
    @Inject(method = "m_6972_", at = @At("RETURN"), cancellable = true, require = 1)
    private void symebex$finalDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // The upstream result is passed in, and whatever resolveDimensions returns, whether
        // changed or not, becomes the value callers receive.
        cir.setReturnValue(NpcHitboxApi.resolveDimensions(
            (EntityCustomNpc) (Object) this, pose, cir.getReturnValue()));
    }
}
