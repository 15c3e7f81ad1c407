/*
 * Writes the given value into GuiTextFieldNop's static activeTextfield field, so the call clears
 * that field only when it is passed null.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = GuiTextFieldNop.class, remap = false)
public interface GuiTextFieldActiveAccess {
    @Accessor("activeTextfield")
    static void symebex$clearActive(GuiTextFieldNop field) {
        throw new AssertionError();
    }
}
