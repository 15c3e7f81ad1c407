/*
 * Replaces DataAdvanced's fixed line and sound storage with open-ended arrays. setLine writes into
 * the Lines map chosen by LinesData.category for any non-negative slot. Five sound types are kept
 * in NpcSoundArrays, which is read after readToNBT and written after save. getSound reports the
 * first entry of a slot. playSound instead picks an entry through choose() and takes its pitch
 * from the same slot, so the stored list decides what is played.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Line;
import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.lines.ArrayLine;
import top.symebex.lines.LinesData;
import top.symebex.lines.NpcSoundArrays;

@Mixin(value = DataAdvanced.class, remap = false)
public abstract class MixinDataAdvancedArrays {

    @Inject(method = "setLine", at = @At("HEAD"), cancellable = true)
    private void symebex$unlimited(int type, int slot, String text, String sound, CallbackInfo ci) {
        // The original setLine never runs, even when category returns null and nothing is stored.
        Lines lines = LinesData.category((DataAdvanced) (Object) this, type);
        if (lines != null) {
            // Negative slots are clamped, so slot -3 writes to slot 0.
            slot = Math.max(0, slot);
            // A null or empty text removes the slot instead of storing a blank line.
            if (text == null || text.isEmpty()) lines.lines.remove(Integer.valueOf(slot));
            else {
                // An existing entry is passed through ArrayLine.of before its text and sound are
                // overwritten; an empty slot gets a new ArrayLine.
                ArrayLine line = lines.lines.containsKey(slot) ? ArrayLine.of((Line) lines.lines.get(slot)) : new ArrayLine();
                line.setText(text); line.setSound(sound); lines.lines.put(slot, line);
            }
        }
        ci.cancel();
    }

    @Inject(method = "readToNBT", at = @At("RETURN"))
    private void symebex$readSounds(CompoundTag nbt, CallbackInfo ci) {
        NpcSoundArrays.read((DataAdvanced) (Object) this, nbt);
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void symebex$saveSounds(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        NpcSoundArrays value = NpcSoundArrays.get((DataAdvanced) (Object) this);
        CompoundTag out = cir.getReturnValue();
        value.save(out);
        // The first entry of each slot is also written under these keys, in type order 0 to 4.
        String[] legacy = {"NpcIdleSound","NpcAngrySound","NpcHurtSound","NpcDeathSound","NpcStepSound"};
        for (int i = 0; i < 5; ++i) out.putString(legacy[i], value.slots[i].first());
    }

    @Inject(method = "getSound", at = @At("HEAD"), cancellable = true)
    private void symebex$stableSound(int type, CallbackInfoReturnable<String> cir) {
        // peek is used here rather than get; a null result or a type outside 0..4 lets the
        // original getSound run.
        NpcSoundArrays value = NpcSoundArrays.peek((DataAdvanced) (Object) this);
        if (value != null && type >= 0 && type < 5) {
            String first = value.slots[type].first();
            // An empty first entry is reported as null.
            cir.setReturnValue(first.isEmpty() ? null : first);
        }
    }

    @Inject(method = "setSound", at = @At("RETURN"))
    private void symebex$singleSound(int type, String sound, CallbackInfo ci) {
        NpcSoundArrays value = NpcSoundArrays.peek((DataAdvanced) (Object) this);
        // This runs after the original setter has stored the string; when peek finds no arrays,
        // only the original field changes.
        if (value != null && type >= 0 && type < 5) value.slots[type].single(sound);
    }

    @Redirect(method = "playSound",
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/data/DataAdvanced;getSound(I)Ljava/lang/String;"))
    private String symebex$chooseSound(DataAdvanced advanced, int type) {
        if (type >= 0 && type < 5) {
            // get is used here, unlike the peek in getSound, and choose() picks the entry.
            String sound = NpcSoundArrays.get(advanced).slots[type].choose();
            return sound.isEmpty() ? null : sound;
        }
        // Types outside 0..4 still call getSound, whose head hook also skips them, so the original
        // lookup runs.
        return advanced.getSound(type);
    }

    /**
     * ordinal = 1 selects the second float parameter, which is the pitch; for types 0..4 the
     * slot's own pitch replaces the caller's value.
     */
    @ModifyVariable(method = "playSound", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float symebex$independentPitch(float pitch, int type, float volume, float originalPitch) {
        return type >= 0 && type < 5 ? NpcSoundArrays.get((DataAdvanced) (Object) this).slots[type].pitch() : pitch;
    }
}
