/*
 * Adds a percentage-based resistance API to DataStats, backed by DamageResistanceTable, which
 * keeps per-type values inside the shadowed Resistances object. Every setter flags the NPC with
 * updateClient so clients receive the change. The table is saved into and read from the
 * "Resistances" subcompound after the host's own save and readToNBT have run. The host's
 * int-indexed setResistance is replaced so it writes into the table instead.
 */
package top.symebex.mixin;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.Resistances;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.stats.DamageResistanceTable;

/**
 * {@link DataStats} keeps 1.0-based multipliers; this API exposes them as percentages.
 */
@Mixin(value = DataStats.class, remap = false)
public abstract class MixinDataStatsResistanceApi {
    @Shadow public Resistances resistances;
    @Shadow private EntityNPCInterface npc;

    /**
     * Each table type gets a "minecraft:" prefix, so callers receive namespaced ids.
     */
    @Unique public String[] getResistanceTypes() { return Arrays.stream(DamageResistanceTable.TYPES).map(t -> "minecraft:" + t).toArray(String[]::new); }
    @Unique public float getResistance(String type) { return DamageResistanceTable.get(resistances, type); }
    @Unique public void setResistance(String type, float percent) { DamageResistanceTable.set(resistances, type, percent); npc.updateClient = true; }
    /**
     * Returns a copy, so callers cannot change the table's array through it.
     */
    @Unique public float[] getResistances() { return DamageResistanceTable.values(resistances).clone(); }
    @Unique public void setResistances(float[] percentages) { DamageResistanceTable.setAll(resistances, percentages); npc.updateClient = true; }
    /**
     * Percent becomes a multiplier: 25 gives 1.25, and -50 gives 0.5. validate runs on the percent
     * before the conversion.
     */
    @Unique public void setKnockbackResistance(float percent) { resistances.knockback = 1F + DamageResistanceTable.validate(percent) / 100F; npc.updateClient = true; }
    /**
     * This is the inverse of the setter: a multiplier of 1.25 reads back as 25.
     */
    @Unique public float getKnockbackResistance() { return (resistances.knockback - 1F) * 100F; }

    /**
     * The per-type table is written into the Resistances compound, so it goes wherever that
     * compound goes (into the RESISTANCES store's file on a save).
     */
    @Inject(method = "save", at = @At("RETURN"), require = 1)
    private void symebex$saveTypes(CompoundTag compound, CallbackInfoReturnable<CompoundTag> cir) {
        DamageResistanceTable.write(resistances, cir.getReturnValue().getCompound("Resistances"));
    }

    /** Read after the host has read the native multipliers from the same compound. */
    @Inject(method = "readToNBT", at = @At("RETURN"), require = 1)
    private void symebex$readTypes(CompoundTag compound, CallbackInfo ci) {
        DamageResistanceTable.read(resistances, compound.getCompound("Resistances"));
    }

    @Inject(method = "setResistance(IF)V", at = @At("HEAD"), require = 1, cancellable = true)
    private void symebex$legacySet(int type, float value, CallbackInfo ci) {
        // Non-finite values are rejected before clamping, because Math.max and Math.min pass NaN
        // through unchanged.
        if (!Float.isFinite(value)) throw new IllegalArgumentException("Resistance must be finite");
        // Clamps the multiplier to the range -9 to 11, which is -1000% to +1000% once converted.
        value = Math.max(-9F, Math.min(11F, value));
        // Types 0 to 2 map to table groups, and the multiplier is turned into a percent: 1.5
        // becomes 50. Type 3 is knockback, and it keeps the raw multiplier.
        if (type >= 0 && type < 3) DamageResistanceTable.setGroup(resistances, type, (value - 1F) * 100F);
        if (type == 3) resistances.knockback = value;
        npc.updateClient = true;
        // Cancelling means the host setter never runs. Types outside 0 to 3 change nothing, but
        // they still flag a client update.
        ci.cancel();
    }
}
