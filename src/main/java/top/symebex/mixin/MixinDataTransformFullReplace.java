/*
 * Changes DataTransform.transform so that its first two NBTTags.NBTMerge calls return the second
 * argument as-is instead of merging it into the first. Keys that exist only in the current data
 * are therefore dropped rather than carried over into the result.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.DataTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DataTransform.class, remap = false)
public class MixinDataTransformFullReplace {
    @Redirect(method = "transform", at = @At(value = "INVOKE", target = "Lnoppes/npcs/NBTTags;NBTMerge(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", ordinal = 0), remap = false)
    private CompoundTag symebex$fullReplaceDisplay(CompoundTag current, CompoundTag targetSnapshot) {
        // The first merge in transform (ordinal 0) now yields the target snapshot unchanged, and
        // the current tag is ignored.
        return targetSnapshot;
    }

    @Redirect(method = "transform", at = @At(value = "INVOKE", target = "Lnoppes/npcs/NBTTags;NBTMerge(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", ordinal = 1), remap = false)
    private CompoundTag symebex$fullReplaceModelData(CompoundTag currentModelData, CompoundTag targetModelData) {
        // The second merge (ordinal 1) behaves the same way, returning the target tag.
        return targetModelData;
    }
}
