/*
 * Mixin accessor that reads EditBox's displayPos field, the offset the text is scrolled to.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = EditBox.class, remap = false)
public interface EditBoxScrollAccess {
    @Accessor("displayPos")
    int symebex$displayPos();
}
