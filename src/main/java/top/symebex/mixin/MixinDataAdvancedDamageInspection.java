/*
 * Adds two per-NPC damage inspection settings to DataAdvanced through DamageInspectionAccess: an
 * on/off flag that defaults to off, and a distance that defaults to 3. Both are written after save
 * and read back after readToNBT. The distance is kept within 1..16 both in the setter and when
 * loading.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.DamageInspectionAccess;

/** NPC-local damage inspection storage. */
@Mixin(value = DataAdvanced.class, remap = false)
public abstract class MixinDataAdvancedDamageInspection implements DamageInspectionAccess {

    @Shadow(remap = false)
    private EntityNPCInterface npc;

    @Unique private boolean symebex$damageInspection;
    @Unique private int symebex$inspectionDistance = 3;

    @Override
    public boolean symebex$isDamageInspectionEnabled() {
        return this.symebex$damageInspection;
    }

    @Override
    public void symebex$setDamageInspectionEnabled(final boolean enabled) {
        this.symebex$damageInspection = enabled;
    }

    @Override
    public int symebex$getInspectionDistance() {
        return this.symebex$inspectionDistance;
    }

    @Override
    public void symebex$setInspectionDistance(final int distance) {
        // Out-of-range values are clamped rather than rejected, so 0 becomes 1 and 40 becomes 16.
        this.symebex$inspectionDistance = Math.max(1, Math.min(16, distance));
    }

    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void symebex$saveInspection(final CompoundTag tag, final CallbackInfoReturnable<CompoundTag> cir) {
        tag.putBoolean("SymeBexDamageInspection", this.symebex$damageInspection);
        tag.putInt("SymeBexInspectionDistance", this.symebex$inspectionDistance);
    }

    @Inject(method = "readToNBT", at = @At("RETURN"), remap = false)
    private void symebex$loadInspection(final CompoundTag tag, final CallbackInfo ci) {
        // A missing flag key reads as false. A missing distance key restores the default 3 instead
        // of the 0 from getInt, which the clamp would turn into 1.
        this.symebex$damageInspection = tag.getBoolean("SymeBexDamageInspection");
        this.symebex$inspectionDistance = tag.contains("SymeBexInspectionDistance")
                ? Math.max(1, Math.min(16, tag.getInt("SymeBexInspectionDistance")))
                : 3;
    }
}
