package top.symebex.mixin;

import noppes.npcs.client.gui.custom.components.CustomGuiButtonList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and restores the list button's direction flag, so a deferred press
 * runs with the direction it had when it was clicked.
 */
@Mixin(value = CustomGuiButtonList.class, remap = false)
public interface CustomButtonDirectionAccess {
    /**
     * The getter and setter target the same field. The direction is read at click time and written
     * back before the deferred press.
     */
    @Accessor("isRight")
    boolean symebex$isRight();

    @Accessor("isRight")
    void symebex$setRight(boolean v);
}
