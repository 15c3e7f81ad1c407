/*
 * Keeps boss bar settings in BossBarData in step with DataDisplay. Settings are parsed from the
 * tag at the end of readToNBT and written into the tag that save returns. The native setBossbar
 * and setBossColor calls are mirrored into BossBarData after they run, so edits made through the
 * original API reach the stored settings.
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

import top.symebex.bossbar.BossBarData;
import top.symebex.bossbar.BossBarSettings;

@Mixin(value = DataDisplay.class, remap = false)
public abstract class MixinDataDisplayBossBar {
    @Shadow private EntityNPCInterface npc;

    @Inject(method = "readToNBT", at = @At("TAIL"), require = 1)
    private void symebex$loadBossBar(CompoundTag nbt, CallbackInfo ci) { BossBarData.put(npc, BossBarSettings.read(nbt)); }

    @Inject(method = "save", at = @At("RETURN"), require = 1)
    private void symebex$saveBossBar(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // This lookup uses the DataDisplay itself, while the other hooks pass npc.
        BossBarData.get((DataDisplay) (Object) this).write(cir.getReturnValue());
    }

    @Inject(method = "setBossbar", at = @At("TAIL"), require = 1)
    private void symebex$nativeMode(int pos, CallbackInfo ci) { BossBarData.nativeMode(npc, npc.display.getBossbar()); }

    @Inject(method = "setBossColor", at = @At("TAIL"), require = 1)
    private void symebex$nativeColor(int color, CallbackInfo ci) {
        // A native color change rebuilds the settings from the current bossbar mode and the color
        // converted by legacyColor, replacing any earlier custom color.
        BossBarData.put(npc, new BossBarSettings(npc.display.getBossbar(), BossBarSettings.legacyColor(color)));
    }
}
