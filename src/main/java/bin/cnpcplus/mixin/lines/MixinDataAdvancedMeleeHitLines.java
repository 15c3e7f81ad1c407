/*
 * Adds a Lines holder to each DataAdvanced, exposed through MeleeHitLinesAccess. Hooks on save and
 * readToNBT carry it in the NBT under "SymeBexMeleeHitLines", so it is saved and loaded along with
 * the rest of the data.
 */
package bin.cnpcplus.mixin.lines;

import bin.cnpcplus.lines.MeleeHitLinesAccess;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds the melee-hit lines (line type 6) on DataAdvanced and keeps them with its NBT.
 */
@Mixin(value = DataAdvanced.class, remap = false)
public abstract class MixinDataAdvancedMeleeHitLines implements MeleeHitLinesAccess {
    /**
     * One instance per DataAdvanced that is never replaced; loading fills it in place.
     */
    @Unique
    private final Lines symebex$meleeHitLines = new Lines();

    @Override
    public Lines symebex$getMeleeHitLines() {
        return symebex$meleeHitLines;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void symebex$saveMeleeHitLines(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // Injected at RETURN, so the key is added to the tag that the original save has already
        // filled.
        cir.getReturnValue().put("SymeBexMeleeHitLines", symebex$meleeHitLines.save());
    }

    @Inject(method = "readToNBT", at = @At("RETURN"))
    private void symebex$readMeleeHitLines(CompoundTag nbt, CallbackInfo ci) {
        // NBT saved without this key reads an empty compound here.
        symebex$meleeHitLines.readNBT(nbt.getCompound("SymeBexMeleeHitLines"));
    }
}
