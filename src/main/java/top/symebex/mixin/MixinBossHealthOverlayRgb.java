package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.bossbar.client.BossBarColors;

/**
 * Draws a boss bar whose NPC has an RGB colour from the white sprites, tinted with that colour.
 */
@Mixin(BossHealthOverlay.class)
public abstract class MixinBossHealthOverlayRgb {
    @WrapMethod(method = "drawBar(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/world/BossEvent;)V")
    private void symebex$rgbBar(GuiGraphics graphics, int x, int y, BossEvent event, Operation<Void> original) {
        Integer rgb = BossBarColors.color(event.getId());
        if (rgb == null) {
            original.call(graphics, x, y, event);
            return;
        }
        // The bar's own colour picks the sprites, so it is white while drawing and restored after.
        BossEvent.BossBarColor color = event.getColor();
        event.setColor(BossEvent.BossBarColor.WHITE);
        graphics.setColor((rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F, (rgb & 0xFF) / 255F, 1F);
        try {
            original.call(graphics, x, y, event);
        } finally {
            graphics.setColor(1F, 1F, 1F, 1F);
            event.setColor(color);
        }
    }
}
