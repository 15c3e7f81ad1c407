package bin.cnpcplus.mixin.linked;

import bin.cnpcplus.accessor.LinkedScriptSyncAccess;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.LinkedNpcController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** The script-sync flag is kept in the linked data itself, so it is saved with it. */
@Mixin(value = LinkedNpcController.LinkedData.class, remap = false)
public abstract class MixinLinkedDataScriptSync implements LinkedScriptSyncAccess {
    @Shadow public CompoundTag data;

    @Override
    public boolean symebex$isScriptSync() {
        return data.getBoolean("SymeBexScriptSync");
    }

    @Override
    public void symebex$setScriptSync(boolean sync) {
        data.putBoolean("SymeBexScriptSync", sync);
    }
}
