/*
 * Mixin accessor that returns the button's display string array, which holds its option labels.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = GuiButtonNop.class, remap = false)
public interface GuiButtonOptionsAccess {
    @Accessor("display")
    String[] symebex$options();
}
