/*
 * Mixin accessor interface with a getter for the container screen's imageHeight field and a setter
 * for its topPos field.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The container screen's height and top edge, for MixinGuiBasicContainerInvTopFix.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccess {
    @Accessor("imageHeight")
    int symebex$getImageHeight();

    /**
     * The setter only stores the new top edge; anything already computed from the old value is not
     * moved by this call.
     */
    @Accessor("topPos")
    void symebex$setTopPos(int topPos);
}
