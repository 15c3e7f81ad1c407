/*
 * Attaches hitbox settings from NpcHitboxStore to DataDisplay and recomputes the NPC's dimensions
 * when its size or hitbox state changes. Stored settings are read at the start of readToNBT,
 * before the original loading, and written into the tag that save returns.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.data.NpcHitboxStore;

@Mixin(value = DataDisplay.class, remap = false)
public abstract class MixinDataDisplayHitbox {
    @Shadow EntityNPCInterface npc;

    @Inject(method = "readToNBT", at = @At("HEAD"), require = 1)
    private void symebex$readHitbox(CompoundTag nbt, CallbackInfo ci) {
        NpcHitboxStore.read((DataDisplay) (Object) this, nbt);
    }

    @Inject(method = "save", at = @At("RETURN"), require = 1)
    private void symebex$saveHitbox(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        NpcHitboxStore.write((DataDisplay) (Object) this, cir.getReturnValue());
    }

    @Inject(method = "setSize", at = @At("TAIL"), require = 1)
    private void symebex$refreshSize(int size, CallbackInfo ci) { symebex$refreshHitbox(); }

    @Inject(method = "setHitboxState", at = @At("TAIL"), require = 1)
    private void symebex$refreshState(byte b, CallbackInfo ci) { symebex$refreshHitbox(); }

    private void symebex$refreshHitbox() {
        // Returns without doing anything when the npc, its display or its level is null.
        if (npc == null || npc.display == null || npc.level() == null) return;
        double x = npc.getX(), y = npc.getY(), z = npc.getZ();
        // The position is saved before refreshDimensions and restored afterwards, so any shift
        // caused by the resize is undone.
        npc.refreshDimensions();
        npc.setPos(x, y, z);
    }
}
