/*
 * Extends the sync NBT built by PlayerData.getSyncNBT. Once it returns, the bank, transport and
 * mail data write themselves into that same tag, and the stored script data is added under
 * ScriptStoreddata.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.PlayerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the bank, transport and mail data plus scriptStoreddata to the NBT
 * returned by PlayerData.getSyncNBT().
 */
@Mixin(value = PlayerData.class, remap = false)
public abstract class MixinPlayerDataSyncExpand {

    @Inject(method = "getSyncNBT", at = @At("RETURN"), remap = false)
    private void symebex$expandSubBlocks(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag c = cir.getReturnValue();
        // A null result is left as is, since there is no tag to add to.
        if (c == null) return;
        PlayerData self = (PlayerData) (Object) this;
        self.bankData.saveNBTData(c);
        self.transportData.saveNBTData(c);
        self.mailData.saveNBTData(c);
        c.put("ScriptStoreddata", self.scriptStoreddata);
    }
}
