/*
 * Adds a buff list to each DataMelee, reachable through MeleeBuffsAccess, and hooks the end of its
 * save and load. Save adds a SymeBexMeleeBuffs list of Effect/Amp/Seconds compounds to the tag it
 * returns, and load rebuilds the list from the given tag.
 */
package bin.cnpcplus.mixin.melee;

import bin.cnpcplus.melee.MeleeBuff;
import bin.cnpcplus.melee.MeleeBuffsAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.entity.data.DataMelee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds the melee buffs on DataMelee and keeps them with its NBT, in the form RangedBuffStore
 * writes for ranged buffs.
 */
@Mixin(value = DataMelee.class, remap = false)
public abstract class MixinDataMeleeBuffs implements MeleeBuffsAccess {
    @Unique
    private final List<MeleeBuff> symebex$meleeBuffs = new ArrayList<>();

    @Override
    public List<MeleeBuff> symebex$getMeleeBuffs() {
        // The live list is returned, not a copy, so callers edit the stored buffs directly.
        return symebex$meleeBuffs;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void symebex$saveMeleeBuffs(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // With no buffs the key is left out, and load then reads an empty list.
        if (symebex$meleeBuffs.isEmpty()) return;
        ListTag list = new ListTag();
        for (MeleeBuff buff : symebex$meleeBuffs) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Effect", buff.effectId);
            tag.putInt("Amp", buff.amp);
            tag.putInt("Seconds", buff.seconds);
            list.add(tag);
        }
        cir.getReturnValue().put("SymeBexMeleeBuffs", list);
    }

    @Inject(method = "load", at = @At("RETURN"))
    private void symebex$loadMeleeBuffs(CompoundTag nbt, CallbackInfo ci) {
        // Cleared first so a reload replaces the buffs instead of appending to them.
        symebex$meleeBuffs.clear();
        // 10 = compound tag; the same 32-entry cap as the ranged buffs.
        ListTag list = nbt.getList("SymeBexMeleeBuffs", 10);
        for (int i = 0; i < list.size() && symebex$meleeBuffs.size() < 32; i++) {
            CompoundTag tag = list.getCompound(i);
            // An entry with an empty effect id is skipped and does not count toward the 32 cap.
            if (!tag.getString("Effect").isEmpty())
                symebex$meleeBuffs.add(new MeleeBuff(tag.getString("Effect"), tag.getInt("Amp"), tag.getInt("Seconds")));
        }
    }
}
