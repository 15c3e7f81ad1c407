package top.symebex.mixin;

import net.minecraft.world.damagesource.DamageSource;

import noppes.npcs.Resistances;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.stats.DamageResistanceTable;

/**
 * Damage of a vanilla type takes that type's percentage from DamageResistanceTable; other damage
 * keeps the native melee/arrow/explosion multipliers.
 */
@Mixin(value = Resistances.class, remap = false)
public abstract class MixinResistancesDamageTypes {
    @Inject(method = "applyResistance", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$applyTypeResistance(DamageSource source, float damage, CallbackInfoReturnable<Float> cir) {
        int index = DamageResistanceTable.index(source);
        if (index < 0) return;
        // The same scale as the native multipliers: 50 percent (multiplier 1.5) halves the damage.
        float percent = DamageResistanceTable.values((Resistances) (Object) this)[index];
        cir.setReturnValue(Math.max(0.0F, damage * (1.0F - percent / 100.0F)));
    }
}
