/*
 * Lets a ridden NPC jump when its rider jumps: at the start of each aiStep call on the server, a
 * chain of early returns checks the config switch, movement type, mount control, a controlling
 * passenger, ground contact and the rider's jumping flag, and only when all pass asks the NPC's
 * jump control to jump.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.mixin.EntityLivingIMixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.config.SymeBexServerConfig;
import top.symebex.config.ServerConfigAccess;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCMountJump {
    
    @Shadow(remap = false)
    public DataAI ais;
    
    @Inject(method = "aiStep", at = @At("HEAD"), remap = false)
    private void symebex$mountJump(CallbackInfo ci) {
        // A missing config value counts as enabled, since the fallback passed is true.
        if (!ServerConfigAccess.bool(SymeBexServerConfig.MountJumpEnabled, true)) {
            return;
        }
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        
        if (npc.isClientSide()) {
            return;
        }
        
        // Only applies to movement type 0
        if (ais == null || ais.movementType != 0) {
            return;
        }
        
        if (!ais.mountControl) {
            return;
        }
        
        LivingEntity rider = npc.getControllingPassenger();
        if (rider == null) {
            return;
        }
        
        // Requiring ground contact keeps a held jump input from starting new jumps in mid-air.
        if (!npc.onGround()) {
            return;
        }
        
        if (!((EntityLivingIMixin) rider).jumping()) {
            return;
        }
        
        npc.getJumpControl().jump();
    }
}
