/*
 * Attaches a PartTransform to every MpmPartData and keeps it in step with the part's NBT: it is
 * read after setNbt finishes and written into the tag getNbt returns. Other code reaches the
 * transform through the PartTransform.Access interface this class implements.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.parts.MpmPartData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.model.PartTransform;

@Mixin(value = MpmPartData.class, remap = false)
public abstract class MixinMpmPartTransform implements PartTransform.Access {
    @Unique
    private final PartTransform symebex$transform = new PartTransform();

    @Override
    public PartTransform symebex$partTransform() {
        return symebex$transform;
    }

    /**
     * TAIL, so the transform is read after the part's own fields, from the same tag.
     */
    @Inject(method = "setNbt", at = @At("TAIL"), require = 1)
    private void symebex$readTransform(CompoundTag tag, CallbackInfo ci) {
        symebex$transform.read(tag);
    }

    /**
     * Writes into the returned tag itself, so the saved data carries the transform alongside the
     * part's own keys.
     */
    @Inject(method = "getNbt", at = @At("RETURN"), require = 1)
    private void symebex$writeTransform(CallbackInfoReturnable<CompoundTag> cir) {
        symebex$transform.write(cir.getReturnValue());
    }
}
