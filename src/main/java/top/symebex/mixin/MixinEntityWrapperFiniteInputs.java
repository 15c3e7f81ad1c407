/*
 * Each hooked method runs the shared finiteness check before its own body, so a non-finite
 * argument ends the call with an exception before the entity is touched. None of the hooks cancel,
 * so finite values reach the upstream code unchanged.
 */
package top.symebex.mixin;

import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.api.wrapper.EntityWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rejects NaN and infinite values passed to the {@link EntityWrapper} position, motion and pitch
 * setters and to the direction of {@code knockback}, by throwing a {@link CustomNPCsException}.
 */
@Mixin(value = EntityWrapper.class, remap = false)
public class MixinEntityWrapperFiniteInputs {
    /**
     * With require = 6, loading fails unless all six setters are found.
     */
    @Inject(method = {"setX(D)V", "setY(D)V", "setZ(D)V",
            "setMotionX(D)V", "setMotionY(D)V", "setMotionZ(D)V"},
        at = @At("HEAD"), require = 6)
    private void symebex$finiteScalar(double value, CallbackInfo ci) {
        symebex$checkFinite(value, ci);
    }

    @Inject(method = "setPitch(F)V", at = @At("HEAD"), require = 1)
    private void symebex$finitePitch(float value, CallbackInfo ci) {
        symebex$checkFinite(value, ci);
    }

    @Inject(method = "knockback(IF)V", at = @At("HEAD"), require = 1)
    private void symebex$finiteKnockback(int power, float direction, CallbackInfo ci) {
        // Only the direction is checked; the int power cannot be non-finite.
        symebex$checkFinite(direction, ci);
    }

    /**
     * Float arguments widen to double with NaN and infinity preserved, so one check serves both;
     * ci.getId() puts the callback's id into the error message.
     */
    @Unique
    private static void symebex$checkFinite(double value, CallbackInfo ci) {
        if (!Double.isFinite(value)) {
            throw new CustomNPCsException(ci.getId() + " requires finite numbers, got " + value);
        }
    }
}
