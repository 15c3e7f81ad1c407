/*
 * Gives each transport category one extra compound tag. The tag is loaded at the end of readNBT,
 * saved at the end of writeNBT, and read or replaced through the TransportPanelMeta accessors.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.TransportCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.transport.TransportPanelMeta;

/**
 * Attaches an extra compound to each category, stored under "symebexPanel" and exposed through
 * TransportPanelMeta.
 */
@Mixin(value = TransportCategory.class, remap = false)
public class MixinTransportCategoryPanelNbt implements TransportPanelMeta {
    @Unique private CompoundTag symebex$panel;

    @Inject(method = "readNBT", at = @At("TAIL"), remap = false)
    private void symebex$readPanel(CompoundTag c, CallbackInfo ci) {
        // Type 10 is the NBT compound tag type. If the key is missing, the field keeps its
        // previous value; it is not reset to null.
        if (c != null && c.contains("symebexPanel", 10)) symebex$panel = c.getCompound("symebexPanel");
    }

    @Inject(method = "writeNBT", at = @At("TAIL"), remap = false)
    private void symebex$writePanel(CompoundTag c, CallbackInfo ci) {
        // A null or empty tag is not written. A copy is written, so later changes to the field do
        // not alter the saved tag.
        if (c != null && symebex$panel != null && !symebex$panel.isEmpty()) c.put("symebexPanel", symebex$panel.copy());
    }

    @Override public CompoundTag symebex$panel() { return symebex$panel; }
    @Override public void symebex$setPanel(CompoundTag c) { symebex$panel = c; }
}
