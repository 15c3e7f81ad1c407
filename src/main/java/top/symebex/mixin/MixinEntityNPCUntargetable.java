/*
 * Stops NPCs from targeting or attacking other NPCs whose advanced data is flagged untargetable.
 * setTarget and onAttack are cancelled at their head for such targets, and on each server tick a
 * current target that has since become protected is cleared. All three checks share
 * symebex$isBlocked.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.UntargetableAccess;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCUntargetable {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$blockUntargetable(LivingEntity target, CallbackInfo ci) {
        if (symebex$isBlocked(target)) {
            ci.cancel();
        }
    }

    @Inject(method = "onAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$blockUntargetableOnAttack(LivingEntity target, CallbackInfo ci) {
        if (symebex$isBlocked(target)) {
            ci.cancel();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void symebex$dropUntargetable(CallbackInfo ci) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        if (self.level().isClientSide) return;
        // Drop an existing lock on a now-protected target at the next tick.
        if (symebex$isBlocked(self.getTarget())) {
            // A null target is never blocked, so this call passes through the cancelling hook
            // above.
            self.setTarget(null);
        }
    }

    @Unique
    private boolean symebex$isBlocked(LivingEntity target) {
        // Null targets, non-NPC entities and NPCs without advanced data are never blocked.
        return target instanceof EntityNPCInterface targetNpc
                && targetNpc.advanced != null
                && ((UntargetableAccess) targetNpc.advanced).symebex$isUntargetable();
    }
}
