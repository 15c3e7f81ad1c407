/*
 * After an NPC's die method returns, spawns the death effects stored on its stats at the NPC's
 * position through DropFxEngine. Nothing is spawned on a client level, when stats is null, or when
 * the stored list is null or empty.
 */
package top.symebex.mixin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.runtime.DropFxEngine;
import top.symebex.stats.DeathFxStore;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCDieFx {

    @Inject(method = "die", at = @At("RETURN"), remap = false)
    private void symebex$deathFx(DamageSource source,
                                  CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Client-side levels return here, so the effects are only started from the server.
        if (!(npc.level() instanceof ServerLevel level)) return;
        if (npc.stats == null) return;

        List<DropFxConfig> fxs = DeathFxStore.peek(npc.stats);
        if (fxs == null || fxs.isEmpty()) return;

        DropFxEngine.spawn(level, npc.getX(), npc.getY(), npc.getZ(), fxs);
    }
}
