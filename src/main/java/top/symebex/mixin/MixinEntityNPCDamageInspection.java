/*
 * Ties DamageInspectionController to the NPC lifecycle and throttles the host collision scan. The
 * controller is installed after updateTasks and after save data loads, and it sees each hurt
 * before the host handles it. It is reset at the start of reset and removed only when the NPC is
 * discarded or unloaded. onCollide is skipped according to NpcAiOptimizerAccess settings.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.DamageInspectionController;
import top.symebex.ai.NpcAiOptimizerAccess;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCDamageInspection {
    @Inject(method = "updateTasks", at = @At("RETURN"), remap = false)
    private void symebex$installInspectionGoal(CallbackInfo ci) {
        DamageInspectionController.install((EntityNPCInterface) (Object) this);
    }

    @Inject(method = "actuallyHurt", at = @At("HEAD"), remap = false)
    private void symebex$inspectUnseenDamage(DamageSource source, float amount, CallbackInfo ci) {
        DamageInspectionController.onHurt((EntityNPCInterface) (Object) this, source, amount);
    }

    @Inject(method = "remove", at = @At("HEAD"), remap = false)
    private void symebex$removeInspectionGoal(Entity.RemovalReason reason, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Other removal reasons, such as KILLED or CHANGED_DIMENSION, leave the controller's state
        // in place.
        if (reason == Entity.RemovalReason.DISCARDED ||
            reason == Entity.RemovalReason.UNLOADED_TO_CHUNK ||
            reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER) {
            DamageInspectionController.remove(npc);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"), remap = false)
    private void symebex$ensureInspectionGoalOnLoad(CompoundTag tag, CallbackInfo ci) {
        // The controller is installed on load as well as after updateTasks.
        DamageInspectionController.install((EntityNPCInterface) (Object) this);
    }

    @Inject(method = "reset", at = @At("HEAD"), remap = false)
    private void symebex$clearInspectionOnReset(CallbackInfo ci) {
        DamageInspectionController.reset((EntityNPCInterface) (Object) this);
    }

    // Spreads the collision scan over several ticks when the optimizer is enabled.
    @Inject(method = "onCollide", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$throttleCollisionScan(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // With the optimizer disabled, the host collision code runs on every call.
        if (!NpcAiOptimizerAccess.enabled()) return;

        // Skip collisions entirely for NPCs with scripts disabled unless configured otherwise.
        if (!NpcAiOptimizerAccess.collideWhenScriptsDisabled()
                && !NpcAiOptimizerAccess.scriptsEnabled(npc)) {
            // Cancelling at HEAD skips the whole host collision scan for this call.
            ci.cancel();
            return;
        }

        int interval = NpcAiOptimizerAccess.collideInterval();
        // An interval of 4 or below never throttles. Above that, shouldRun decides for this NPC
        // which calls run the scan, and the rest are cancelled.
        if (interval > 4 && !NpcAiOptimizerAccess.shouldRun(npc, interval)) {
            ci.cancel();
        }
    }
}
