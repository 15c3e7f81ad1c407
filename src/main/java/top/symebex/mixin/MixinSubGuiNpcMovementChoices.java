/*
 * Runs after the movement sub-GUI's init and changes four of its buttons. Buttons 0 and 15 are
 * passed to GuiSelectionButton.add with the value 172. Buttons 3 and 12 are hidden, and a same-id
 * copy is added over each one. Pressing a copy opens an option list for the hidden original, using
 * the last NPC.
 */
package top.symebex.mixin;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.SubGuiNpcMovement;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.GuiSelectionButton;
import top.symebex.client.gui.SubGuiNpcOptionSelect;

/**
 * Adds pickers to the movement page. Buttons 3 and 12 are hidden and replaced by
 * buttons that open an option list for the original button.
 */
@Mixin(value = SubGuiNpcMovement.class, remap = false)
public abstract class MixinSubGuiNpcMovementChoices {

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$choices(CallbackInfo ci) {
        SubGuiNpcMovement self = (SubGuiNpcMovement) (Object) this;
        for (int id : new int[]{0, 15})
            GuiSelectionButton.add(self, self.getButton(id), 172);

        for (int id : new int[]{3, 12}) {
            GuiButtonNop original = self.getButton(id);
            // Skips an id that this layout has no button for, so the loop cannot fail on a missing
            // button.
            if (original == null) continue;
            original.visible = false;
            original.shown = false;
            // The copy takes the original's position, size and label, with an ellipsis added. Id 3
            // lists the values 0 to 7 in order; id 12 lists six values in the order 0, 4, 6, 5, 7,
            // 3.
            self.addButton(new GuiButtonNop(self, id,
                    original.getX(), original.getY(), original.getWidth(), original.getHeight(),
                    original.getMessage().getString() + "\u2026", pressed ->
                    self.setSubGui(new SubGuiNpcOptionSelect(self, original,
                            "symebex.select.animations", noppes.npcs.client.NoppesUtil.getLastNpc(),
                            id == 3 ? new int[]{0, 1, 2, 3, 4, 5, 6, 7}
                                    : new int[]{0, 4, 6, 5, 7, 3}))));
        }
    }
}
