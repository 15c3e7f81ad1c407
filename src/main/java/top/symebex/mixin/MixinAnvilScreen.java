/*
 * Adjusts the anvil screen's labels: the constant 40 in renderLabels is pushed out of reach, and
 * when the menu's cost is negative and result slot 2 holds an item, a translated message with the
 * positive amount is drawn right-aligned over a translucent box.
 */
package top.symebex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilScreen.class)
public class MixinAnvilScreen {
    @Unique private static final int SYMEBEX_GUI_WIDTH = 176;

    @ModifyConstant(method = "renderLabels", constant = @Constant(intValue = 40))
    private int symebex$skipTooExpensive(int original) {
        // Every constant 40 in renderLabels becomes Integer.MAX_VALUE, so costs such as 40 or 500
        // stay below that threshold.
        return Integer.MAX_VALUE;
    }

    @Inject(method = "renderLabels", at = @At("TAIL"))
    private void symebex$drawNegativeCost(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        AnvilScreen self = (AnvilScreen) (Object) this;
        AnvilMenu menu = self.getMenu();
        int cost = menu.getCost();
        if (cost >= 0) return;
        if (!menu.getSlot(2).hasItem()) return;
        Font font = Minecraft.getInstance().font;
        Component text = Component.translatable("symebex.anvil.give", new Object[]{-cost});
        // The text ends 2 pixels short of an edge 8 pixels in from the 176-wide panel: a 50-wide
        // text gives x = 116, the box spans 114 to 168, and the text sits at y 69.
        int x = SYMEBEX_GUI_WIDTH - 8 - font.width(text) - 2;
        int y = 67;
        graphics.fill(x - 2, y, SYMEBEX_GUI_WIDTH - 8, y + 12, 0x4F000000);
        graphics.drawString(font, text, x, y + 2, 0x80FF20);
    }
}
