/*
 * Exposes GuiTextArea's getSelectionPos so callers can turn a mouse position into a text position.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiTextArea;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = GuiTextArea.class, remap = false)
public interface GuiTextAreaInvoker {
    @Invoker("getSelectionPos")
    int symebex$getSelectionPos(double mouseX, double mouseY);
}
