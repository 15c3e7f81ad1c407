/*
 * Wraps the call that fires player-damaged scripts during LivingDamageEvent.Pre. When the scripts
 * report a cancel, it zeroes the script event's damage and marks the player entity in
 * ProjectileExplosionBuffs. The cancel result itself is passed back unchanged.
 */
package bin.symebex.mixin.script;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import noppes.npcs.ScriptPlayerEventHandler;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.controllers.data.PlayerScriptData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import top.symebex.ranged.ProjectileExplosionBuffs;

@Mixin(value = ScriptPlayerEventHandler.class, remap = false)
public abstract class MixinPlayerDamageCancellation {

    @WrapOperation(
              method = "invoke(Lnet/neoforged/neoforge/event/entity/living/LivingDamageEvent$Pre;)V",
              at = @At(value = "INVOKE", target = "Lnoppes/npcs/EventHooks;onPlayerDamaged"
                      + "(Lnoppes/npcs/controllers/data/PlayerScriptData;Lnoppes/npcs/api/event/PlayerEvent$DamagedEvent;)Z"),
              require = 1)
    private boolean symebex$applyDamageCancellation(PlayerScriptData handler,
                                                     PlayerEvent.DamagedEvent event,
                                                     Operation<Boolean> original) {
        // The original script dispatch always runs first, and the extra effects follow only when
        // it reports a cancel.
        boolean cancelled = original.call(handler, event);
        if (cancelled) {
            event.damage = 0f;
            // Marked with the underlying Minecraft entity taken from the script player wrapper,
            // not the wrapper itself.
            ProjectileExplosionBuffs.markCancelled(handler.getPlayer().getMCEntity());
        }
        return cancelled;
    }
}
