/*
 * Hooks DataAdvanced.setRole and setJob before their bodies run, so that role id 8 installs a
 * RoleVillagerTrader and job id 12 a JobTestProfession on the NPC and the upstream handling is
 * skipped. Any other id falls through to the upstream method unchanged. An NPC that already holds
 * the right class keeps that instance instead of getting a new one.
 */
package top.symebex.mixin;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.roles.JobTestProfession;
import top.symebex.roles.RoleVillagerTrader;

@Mixin(value = DataAdvanced.class, remap = false)
public class MixinDataAdvancedCustomRoleJob {
    @Shadow
    private EntityNPCInterface npc;

    @Inject(method = "setRole", at = @At("HEAD"), cancellable = true)
    private void symebex$setCustomRole(int role, CallbackInfo ci) {
        if (role == 8) {
            if (!(this.npc.role instanceof RoleVillagerTrader)) {
                this.npc.role = new RoleVillagerTrader(this.npc);
            }
            // Custom role id: skip the upstream role handling.
            ci.cancel();
        }
    }

    @Inject(method = "setJob", at = @At("HEAD"), cancellable = true)
    private void symebex$setCustomJob(int job, CallbackInfo ci) {
        if (job == 12) {
            // On the server the current job is reset first, even when it is already a
            // JobTestProfession that will be kept.
            if (!this.npc.level().isClientSide) {
                this.npc.job.reset();
            }
            if (!(this.npc.job instanceof JobTestProfession)) {
                this.npc.job = new JobTestProfession(this.npc);
            }
            // Custom job id: skip the upstream job handling.
            ci.cancel();
        }
    }
}
