package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Scroll offset of a list, read and set by the wand NPC list and the debug tool lists.
 */
@Mixin(value = GuiCustomScrollNop.class, remap = false)
public interface WandScrollAccess {
    @Accessor("scrollY")
    int symebex$scrollY();

    @Accessor("scrollY")
    void symebex$scrollY(int scrollY);

    @Accessor("maxScrollY")
    int symebex$maxScrollY();
}
