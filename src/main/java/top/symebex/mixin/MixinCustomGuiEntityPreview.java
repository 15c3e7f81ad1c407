package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.gui.custom.components.CustomGuiEntityDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SafeEntityPreview;

/**
 * Replaces the custom GUI entity preview drawing with {@link SafeEntityPreview}.
 */
@Mixin(value = CustomGuiEntityDisplay.class, remap = false)
public abstract class MixinCustomGuiEntityPreview {
    /**
     * Cancelling at HEAD means the upstream drawing never runs for a living entity. Every argument
     * is passed through unchanged. require = 1 makes a changed signature fail at load instead of quietly restoring
     * the upstream drawing.
     */
    @Inject(method = "drawEntity(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/Entity;IIFIIIFFZZ)V",
        at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$safe(GuiGraphics g, Entity entity, int x, int y, float zoom, int rotation,
        int mx, int my, float left, float top, boolean follow, boolean riders, CallbackInfo ci) {
        // The safe path poses living entities only; any other entity keeps the upstream drawing.
        if (entity instanceof LivingEntity living) {
            SafeEntityPreview.nativeDisplay(g, living, x, y, zoom, rotation, mx, my, left, top, follow, riders);
            ci.cancel();
        }
    }
}
