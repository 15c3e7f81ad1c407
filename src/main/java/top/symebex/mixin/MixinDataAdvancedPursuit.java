/*
 * Stores a per-NPC pursuit limit on DataAdvanced through PursuitLimit: a flag that is off by
 * default and a radius that defaults to 32. Both are written after save and restored after
 * readToNBT. Loading goes through the radius setter, so saved values get the same bounds as live
 * ones.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.PursuitLimit;

@Mixin(value = DataAdvanced.class, remap = false)
public abstract class MixinDataAdvancedPursuit implements PursuitLimit {

    @Unique private boolean symebex$pursuitLimited;
    @Unique private float symebex$pursuitRadius = 32.0F;

    @Override
    public boolean symebex$isPursuitLimited() {
        return this.symebex$pursuitLimited;
    }

    @Override
    public void symebex$setPursuitLimited(final boolean enabled) {
        this.symebex$pursuitLimited = enabled;
    }

    @Override
    public float symebex$getPursuitRadius() {
        return this.symebex$pursuitRadius;
    }

    @Override
    public void symebex$setPursuitRadius(final float radius) {
        // The radius is clamped to 0..32, so 50 becomes 32 and -4 becomes 0; NaN or an infinite
        // value falls back to 32.
        this.symebex$pursuitRadius = Float.isFinite(radius)
                ? Math.max(0.0F, Math.min(32.0F, radius))
                : 32.0F;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void symebex$savePursuit(final CompoundTag tag, final CallbackInfoReturnable<CompoundTag> cir) {
        tag.putBoolean("SymeBexPursuitLimited", this.symebex$pursuitLimited);
        tag.putFloat("SymeBexPursuitRadius", this.symebex$pursuitRadius);
    }

    @Inject(method = "readToNBT", at = @At("RETURN"))
    private void symebex$loadPursuit(final CompoundTag tag, final CallbackInfo ci) {
        this.symebex$pursuitLimited = tag.getBoolean("SymeBexPursuitLimited");
        // Type 99 matches any numeric tag, so a radius stored as an int or a double also loads; a
        // missing key gives 32.
        this.symebex$setPursuitRadius(tag.contains("SymeBexPursuitRadius", 99)
                ? tag.getFloat("SymeBexPursuitRadius")
                : 32.0F);
    }
}
