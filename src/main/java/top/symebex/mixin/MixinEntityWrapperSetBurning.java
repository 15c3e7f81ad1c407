package top.symebex.mixin;

import net.minecraft.world.entity.Entity;

import noppes.npcs.api.wrapper.EntityWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link EntityWrapper#setBurning(int)} with a direct call to the entity's
 * {@code igniteForSeconds} fire setter with the given seconds, skipping the upstream implementation.
 */
@Mixin(value = EntityWrapper.class, remap = false)
public class MixinEntityWrapperSetBurning {
    @Shadow protected Entity entity;

    /**
     * The call is cancelled even when the entity is null, so a null entity makes this a no-op
     * instead of falling back to upstream.
     */
    @Inject(method = "setBurning",
        at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$setBurningSeconds(int seconds, CallbackInfo ci) {
        if (this.entity != null) {
            this.entity.igniteForSeconds(seconds);
        }
        ci.cancel();
    }
}
