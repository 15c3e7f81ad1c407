/*
 * Routes the saving, loading and choosing of an NPC's dialogue lines through LinesData. Saving
 * returns LinesData's compound in place of the original, and loading replaces the whole line map.
 * getLine chooses only among the slots LinesData reports, at random or in sequence after the last
 * sequential choice.
 */
package top.symebex.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Line;
import noppes.npcs.controllers.data.Lines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.lines.LinesData;

@Mixin(value = Lines.class, remap = false)
public class MixinLinesArrays {

    @Shadow public HashMap<Integer, Line> lines;
    @Shadow private int lastLine;

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void symebex$save(CallbackInfoReturnable<CompoundTag> cir) {
        // Setting a return value at HEAD ends save before the original body runs.
        cir.setReturnValue(LinesData.save(this.lines));
    }

    @Inject(method = "readNBT", at = @At("HEAD"), cancellable = true)
    private void symebex$read(CompoundTag compound, CallbackInfo ci) {
        this.lines = LinesData.read(compound);
        // Resetting to -1 starts the sequential order over, from whatever nextSlot gives when
        // there is no previous line.
        this.lastLine = -1;
        ci.cancel();
    }

    @Inject(method = "getLine", at = @At("HEAD"), cancellable = true)
    private void symebex$choose(boolean random, CallbackInfoReturnable<Line> cir) {
        List<Integer> slots = LinesData.slots(this.lines);
        // With no usable slots getLine returns null rather than running the original selection.
        if (slots.isEmpty()) {
            cir.setReturnValue(null);
            return;
        }
        int chosen = random
            ? slots.get(ThreadLocalRandom.current().nextInt(slots.size()))
            : LinesData.nextSlot(slots, this.lastLine);
        // Only sequential picks move lastLine, so random picks leave the sequence where it was.
        if (!random) this.lastLine = chosen;
        // The caller gets a copy, so changes to the returned Line leave the stored map untouched.
        cir.setReturnValue(this.lines.get(chosen).copy());
    }
}
