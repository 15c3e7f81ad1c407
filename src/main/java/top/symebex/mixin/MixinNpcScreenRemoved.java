package top.symebex.mixin;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.components.GuiWrapper;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a CustomNPCs page is removed, release the active text field if the page
 * owns it, unfocus all of the page's text fields and also remove its open
 * sub-GUI.
 */
@Mixin(Screen.class)
public abstract class MixinNpcScreenRemoved {
    /**
     * Injected into Screen itself, so this runs for every screen; the instanceof check limits the
     * work to CustomNPCs pages.
     */
    @Inject(method = "removed", at = @At("HEAD"), require = 1)
    private void symebex$releaseDetachedPage(CallbackInfo ci) {
        if (!(this instanceof IGuiInterface page)) {
            return;
        }

        GuiWrapper wrapper = page.getWrapper();
        GuiTextFieldNop active = GuiTextFieldNop.getActive();
        // The shared active field is released only when this page owns it, so a field owned by
        // another page stays active.
        if (active != null && wrapper.textfields.containsValue(active)) {
            GuiTextFieldActiveAccess.symebex$clearActive(null);
        }

        // Only the page's own text fields are unfocused.
        for (GuiTextFieldNop field : wrapper.textfields.values()) {
            field.setFocused(false);
        }

        Screen child = wrapper.subgui;
        // Null when no sub-GUI is open.
        if (child != null) {
            child.removed();
        }
    }
}
