/*
 * Once the NPC AI or stats editor screen has built its buttons, adds a GuiSelectionButton for each
 * of a fixed set of button ids, passing that button's width.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.mainmenu.GuiNpcAI;
import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.GuiSelectionButton;

@Mixin(value = {GuiNpcAI.class, GuiNpcStats.class}, remap = false)
public abstract class MixinNpcEditorSelections {
    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$explicitChoices(CallbackInfo ci) {
        GuiNPCInterface2 self = (GuiNPCInterface2) (Object) this;
        // GuiNpcAI uses seven ids and GuiNpcStats six; each is looked up with getButton and its
        // width read, so every listed id is expected to exist on the screen.
        int[] ids = (Object) this instanceof GuiNpcAI ? new int[]{5, 6, 7, 10, 15, 16, 23}
                : new int[]{4, 5, 6, 7, 17, 22};
        for (int id : ids) {
            GuiButtonNop button = self.getButton(id);
            GuiSelectionButton.add(self, button, button.getWidth());
        }
    }
}
