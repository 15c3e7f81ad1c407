/*
 * Adds two server-side controls to CustomNPCs NPCs: a wand freeze, and a pursuit limit that makes
 * the NPC drop a target beyond its range and walk home. Freezing stores the server-wide epoch from
 * WandFreezeState, and the NPC counts as frozen only while that stored value still equals the
 * current epoch, so moving the epoch on unfreezes every such NPC at once. The head-of-tick hook
 * cancels ticks for frozen NPCs and drives the disengage and forced-return state, which the attack
 * selector reads through symebex$isDisengaging. Frozen state is saved to and restored from the
 * entity's NBT.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.NpcControlAccess;
import top.symebex.ai.PursuitLimit;
import top.symebex.ai.ReturnHomeState;
import top.symebex.wand.WandFreezeState;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinNpcControl implements NpcControlAccess {
    @Shadow
    @Final
    private static EntityDataAccessor<Boolean> Walking;

    /**
     * -1 means not frozen; any other value is the epoch current at freeze time.
     */
    @Unique
    private long symebex$freezeEpoch = -1L;
    @Unique
    private boolean symebex$forcedReturning;
    /**
     * Game time before which the NPC keeps refusing targets after breaking off a chase.
     */
    @Unique
    private long symebex$disengageUntil;

    @Override
    public boolean symebex$isFrozen() {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // False on the client, since the epoch is only read from the server's WandFreezeState.
        return symebex$freezeEpoch >= 0 && npc.level() instanceof ServerLevel
                && symebex$freezeEpoch == WandFreezeState.get(((ServerLevel) npc.level()).getServer()).epoch();
    }

    @Override
    public void symebex$setFrozen(boolean frozen) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        symebex$freezeEpoch = frozen ? WandFreezeState.get(npc.getServer()).epoch() : -1L;
        // Navigation, motion and the Walking flag are cleared here because the frozen tick is
        // cancelled before anything else would stop them.
        if (frozen) {
            npc.getNavigation().stop();
            npc.setDeltaMovement(Vec3.ZERO);
            npc.getEntityData().set(Walking, false);
        }
    }

    @Override
    public boolean symebex$isDisengaging() {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // The window only counts while the pursuit limit is on, so switching the limit off ends
        // disengaging at once.
        return ((PursuitLimit) npc.advanced).symebex$isPursuitLimited()
                && npc.level().getGameTime() < symebex$disengageUntil;
    }

    @Override
    public boolean symebex$isForcedReturning() {
        return symebex$forcedReturning;
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$controlTick(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (npc.level().isClientSide)
            return;
        if (symebex$isFrozen()) {
            ci.cancel();
            return;
        }
        // While the global CustomNPCs freeze is on, the pursuit state is left untouched.
        if (CustomNpcs.FreezeNPCs)
            return;
        // With the limit off, any return in progress is ended and the disengage window cleared.
        if (!((PursuitLimit) npc.advanced).symebex$isPursuitLimited()) {
            if (symebex$forcedReturning)
                ReturnHomeState.end(npc);
            symebex$forcedReturning = false;
            symebex$disengageUntil = 0L;
            return;
        }

        LivingEntity target = npc.getTarget();
        if (target != null && PursuitLimit.outside(npc, target)) {
            // 60 ticks: a break-off at game time 1000 refuses targets until 1060.
            symebex$disengageUntil = npc.level().getGameTime() + 60L;
            symebex$forcedReturning = true;
            ReturnHomeState.start(npc, PursuitLimit.home(npc));
            npc.combatHandler.reset();
            // If the combat reset left a target set, it is cleared through the raw setter from
            // MobPursuitTargetAccess.
            if (npc.getTarget() != null)
                ((MobPursuitTargetAccess) npc).symebex$setRawTarget(null);
            npc.getNavigation().stop();
        } else if (symebex$forcedReturning && (target != null || ReturnHomeState.arrived(npc, PursuitLimit.home(npc)))) {
            symebex$forcedReturning = false;
            ReturnHomeState.end(npc);
        }
    }

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$freezeDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Frozen NPCs take no damage: hurt returns false without running.
        if (symebex$isFrozen())
            cir.setReturnValue(false);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"), require = 1)
    private void symebex$saveFrozen(CompoundTag compound, CallbackInfo ci) {
        if (symebex$isFrozen()) {
            compound.putBoolean("SymeBexFrozen", true);
            compound.putLong("SymeBexFreezeEpoch", symebex$freezeEpoch);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"), require = 1)
    private void symebex$loadFrozen(CompoundTag compound, CallbackInfo ci) {
        // A saved epoch is kept only if it still matches the current one, so an epoch from before
        // a later unfreeze loads as not frozen. Calling setFrozen again also stops motion on load.
        symebex$freezeEpoch = compound.getBoolean("SymeBexFrozen")
                ? compound.getLong("SymeBexFreezeEpoch") : -1L;
        if (symebex$isFrozen())
            symebex$setFrozen(true);
        else
            symebex$freezeEpoch = -1L;
    }
}
