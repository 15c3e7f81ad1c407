/*
 * Mixin into EntityNPCInterface.doHurtTarget that ties extra melee buffs to whether the hit
 * actually dealt damage. The HEAD hook clears a damage flag and stores the target. The redirected
 * Entity.hurt call sends living targets through ProjectileExplosionBuffs.applyDamage and records
 * whether damage landed. The redirect of the first DataMelee.getEffectType read then returns 0 on
 * a miss; on a hit it applies the buff list first and returns the real type. The RETURN hook drops
 * the stored target, so the flag depends on hurt running before that first getEffectType read.
 */
package bin.cnpcplus.mixin.melee;

import bin.cnpcplus.melee.MeleeBuff;
import bin.cnpcplus.melee.MeleeBuffUtil;
import bin.cnpcplus.melee.MeleeBuffsAccess;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataMelee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ranged.ProjectileExplosionBuffs;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCInterfaceMeleeBuffs
{

    /**
     * Valid only inside one doHurtTarget call: reset to false at HEAD and set only by the hurt
     * redirect.
     */
    @Unique
    private boolean symebex$meleeDamageApplied;
    /**
     * Kept so the getEffectType redirect, which cannot see doHurtTarget's arguments, can pass the
     * target to applyBuffs; cleared at RETURN so no reference outlives the attack.
     */
    @Unique
    private Entity symebex$meleeTarget;

    @Inject(method = "doHurtTarget", at = @At("HEAD"), require = 1)
    private void symebex$resetDamageFlag(Entity target, CallbackInfoReturnable<Boolean> cir)
    {
        this.symebex$meleeDamageApplied = false;
        this.symebex$meleeTarget = target;
    }

    @Inject(method = "doHurtTarget", at = @At("RETURN"), require = 1)
    private void symebex$clearTarget(Entity target, CallbackInfoReturnable<Boolean> cir)
    {
        this.symebex$meleeTarget = null;
    }

    /**
     * For a living target, doHurtTarget receives accepted() as the hurt result, while the flag
     * takes damaged(), and the two may differ. Non-living targets use plain hurt and leave the
     * flag false, so the gate below suppresses both the vanilla effect and the buffs.
     */
    @Redirect(
        method = "doHurtTarget",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
        require = 1
    )
    private boolean symebex$trackDamage(Entity target, DamageSource source, float amount)
    {
        if (target instanceof LivingEntity)
        {
            LivingEntity livingEntity = (LivingEntity) target;
            ProjectileExplosionBuffs.DamageResult result = ProjectileExplosionBuffs.applyDamage(livingEntity, source, amount);
            this.symebex$meleeDamageApplied = result.damaged();
            return result.accepted();
        }
        return target.hurt(source, amount);
    }

    /**
     * ordinal = 0 gates only the first getEffectType call; returning 0 matches the value
     * applyBuffs treats as no vanilla effect.
     */
    @Redirect(
        method = "doHurtTarget",
        at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/data/DataMelee;getEffectType()I", ordinal = 0),
        require = 1
    )
    private int symebex$gateVanillaEffect(DataMelee melee)
    {
        if (!this.symebex$meleeDamageApplied)
            return 0;

        this.symebex$applyBuffs(this.symebex$meleeTarget);
        return melee.getEffectType();
    }

    /**
     * Runs only on the server, with a target, melee stats and a non-empty buff list; each failed
     * check returns silently.
     */
    @Unique
    private void symebex$applyBuffs(Entity target)
    {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        if (self.level() == null || self.level().isClientSide)
            return;

        if (target == null)
            return;

        if (self.stats == null || self.stats.melee == null)
            return;

        List<MeleeBuff> buffs = ((MeleeBuffsAccess) self.stats.melee).symebex$getMeleeBuffs();
        if (buffs == null || buffs.isEmpty())
            return;

        // The vanilla effect is turned into a buff name, so a buff matching it in id, amplifier
        // and time is not applied a second time. Only one match is dropped: with two identical
        // matching buffs, the first is skipped and the second is applied.
        int vanillaType = self.stats.melee.getEffectType();
        String vanillaName = vanillaType == 0 ? null : MeleeBuffUtil.nameOfNumeric(vanillaType);
        boolean skipDuplicate = vanillaName != null;

        for (MeleeBuff b : buffs)
        {
            if (b == null || b.effectId == null)
                continue;

            if (skipDuplicate
                && b.effectId.equals(vanillaName)
                && b.amp == self.stats.melee.getEffectStrength()
                && b.seconds == self.stats.melee.getEffectTime())
            {
                skipDuplicate = false;
                continue;
            }

            // This id sets fire ticks instead of adding an effect, at 20 ticks per second, so 3
            // seconds gives 60 ticks; it also works on non-living targets.
            if ("symebex:fire".equals(b.effectId))
            {
                target.setRemainingFireTicks(b.seconds * 20);
                continue;
            }

            if (target instanceof LivingEntity livingEntity)
            {
                net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> h =
                    MeleeBuffUtil.holderOf(b.effectId);

                // An id that holderOf cannot resolve is skipped without error.
                if (h == null)
                    continue;

                livingEntity.addEffect(
                    new MobEffectInstance(h, b.seconds * 20, b.amp)
                );
            }
        }
    }
}
