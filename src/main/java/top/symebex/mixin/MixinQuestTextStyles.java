/*
 * Stores style span metadata for a quest's log text and completion text next to the quest's own
 * NBT. After the quest reads its partial NBT, each text's spans are read from their own key. After
 * it writes, the spans are saved into the tag that the write method returns. Read and save must
 * use the same two keys, or the styles are lost on reload.
 */
package top.symebex.mixin;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.text.TextStyles;

/**
 * Adds style metadata to quest text.
 * 给任务日志和完成文本增加样式元数据。
 */
@Mixin(value = Quest.class, remap = false)
public abstract class MixinQuestTextStyles {

    @Shadow public String logText;
    @Shadow public String completeText;

    /**
     * Runs at RETURN so the shadowed texts already hold the values just loaded, and the spans are
     * matched against them.
     */
    @Inject(method = "readNBTPartial", at = @At("RETURN"), require = 1)
    private void symebex$read(HolderLookup.Provider lookup, CompoundTag tag, CallbackInfo ci) {
        TextStyles.read(this, "SymeBexQuestLogSpans", this.logText, tag);
        TextStyles.read(this, "SymeBexQuestCompleteSpans", this.completeText, tag);
    }

    @Inject(method = "writeToNBTPartial", at = @At("RETURN"), require = 1)
    private void symebex$save(HolderLookup.Provider lookup, CompoundTag tag,
                               CallbackInfoReturnable<CompoundTag> cir) {
        // Writes into the returned tag rather than the parameter, because the returned tag is what
        // the caller receives.
        TextStyles.save(this, "SymeBexQuestLogSpans", this.logText, cir.getReturnValue());
        TextStyles.save(this, "SymeBexQuestCompleteSpans", this.completeText, cir.getReturnValue());
    }
}
