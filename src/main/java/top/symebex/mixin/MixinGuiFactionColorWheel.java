/*
 * Lets the faction manager pick a faction color with a color wheel on button 10. At the end of
 * init the button's text color is set from the faction color. Button 10 opens the wheel, which
 * writes straight into faction.color, and closing the wheel runs init again so the label shows the
 * new color.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SubGuiColorWheel;

@Mixin(value = GuiNPCManageFactions.class, remap = false)
public abstract class MixinGuiFactionColorWheel {
    @Shadow private Faction faction;

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$colorLabel(CallbackInfo ci) {
        var button = ((GuiNPCManageFactions) (Object) this).getButton(10);
        // The mask keeps the low 24 RGB bits of the faction color, and the null check covers a
        // missing button.
        if (button != null) button.setFGColor(faction.color & 0xffffff);
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$color(GuiButtonNop button, CallbackInfo ci) {
        if (button.id != 10) return;
        ((GuiNPCManageFactions) (Object) this).setSubGui(
                new SubGuiColorWheel(faction.color, color -> faction.color = color));
        // Cancelling keeps the normal button 10 handler from also running.
        ci.cancel();
    }

    @Inject(method = "subGuiClosed", at = @At("TAIL"), require = 1)
    private void symebex$refreshColor(Screen subGui, CallbackInfo ci) {
        // Running init again makes the button label show the new color, because
        // symebex$colorLabel runs at the end of init.
        if (subGui instanceof SubGuiColorWheel)
            ((GuiNPCManageFactions) (Object) this).init();
    }
}
