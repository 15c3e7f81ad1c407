/*
 * Makes MarkData.get return one MarkData per living entity, cached on the entity through
 * MarkFallbackAccess. The first call binds it to the entity and loads it from the entity's
 * persistent data. setNBT stops early on a null compound or a malformed "marks" entry. After
 * setNBT and getNBT, each mark's rotation flags are read from or written to the compound at the
 * same list index.
 */
package top.symebex.mixin;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.entity.data.IEntityPersistentData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.marks.MarkFallbackAccess;
import top.symebex.marks.MarkRotation;

@Mixin(value = MarkData.class, remap = false)
public abstract class MixinMarkData {

    @Shadow public List<MarkData.Mark> marks;

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$entityOwned(LivingEntity entity, CallbackInfoReturnable<MarkData> cir) {
        // The cast holds because MixinLivingEntityMarkFallback adds MarkFallbackAccess to every
        // LivingEntity.
        MarkFallbackAccess owner = (MarkFallbackAccess) entity;
        MarkData data = owner.symebex$markFallback();
        if (data == null) {
            data = new MarkData();
            ((MarkDataAccess) data).symebex$entity(entity);
            // Loaded once from the entity's persistent data and cached on the entity.
            data.setNBT(((IEntityPersistentData) entity).getPersistentData().getCompound("cnpcmarkdata"));
            owner.symebex$markFallback(data);
        }
        cir.setReturnValue(data);
    }

    @Inject(method = "setNBT", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$validList(CompoundTag compound, CallbackInfo ci) {
        // Cancels for a null compound, a "marks" entry that is not a list, or a non-empty list
        // whose elements are not compounds; a compound without "marks" passes through.
        if (compound == null || compound.contains("marks")
            && (!(compound.get("marks") instanceof ListTag list)
                || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND)) {
            ci.cancel();
        }
    }

    @Inject(method = "setNBT", at = @At("RETURN"), require = 1)
    private void symebex$readRotation(CompoundTag compound, CallbackInfo ci) {
        // Runs only when the check above let setNBT finish, so compound is non-null here.
        ListTag list = compound.getList("marks", Tag.TAG_COMPOUND);
        // The pairing by index assumes the original setNBT built marks in list order.
        for (int index = 0; index < this.marks.size(); ++index) {
            MarkRotation.read(this.marks.get(index), list.getCompound(index));
        }
    }

    @Inject(method = "getNBT", at = @At("RETURN"), require = 1)
    private void symebex$writeRotation(CallbackInfoReturnable<CompoundTag> cir) {
        // Writes into the compounds already inside the returned tag, matched to marks by index.
        ListTag list = cir.getReturnValue().getList("marks", Tag.TAG_COMPOUND);
        for (int index = 0; index < this.marks.size(); ++index) {
            MarkRotation.write(this.marks.get(index), list.getCompound(index));
        }
    }
}
