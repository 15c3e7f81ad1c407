/*
 * Reworks the loot mode control on the NPC inventory screen: the button's label list is replaced
 * with five loot modes, and button 10 is hidden and replaced by one with the same id, position and
 * size whose press opens SubGuiNpcOptionSelect for the original.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.mainmenu.GuiNPCInv;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SubGuiNpcOptionSelect;

@Mixin(value = GuiNPCInv.class, remap = false)
public abstract class MixinNpcLootModeSelect {
    /**
     * Index 6 is the String[] of option labels in the GuiButtonNop constructor; the returned keys
     * replace it in this order.
     */
    @ModifyArg(method = "init", at = @At(value = "INVOKE", target = "Lnoppes/npcs/shared/client/gui/components/GuiButtonNop;<init>(Lnoppes/npcs/shared/client/gui/listeners/IGuiInterface;IIIII[Ljava/lang/String;I)V"), index = 6, require = 1)
    private String[] symebex$lootModes(String[] original) {
        return new String[]{"inv.scatter", "inv.auto", "inv.point", "inv.spread", "inv.explode"};
    }

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$lootPicker(CallbackInfo ci) {
        GuiNPCInv self = (GuiNPCInv) (Object) this;
        GuiButtonNop original = self.getButton(10);
        // Hidden rather than removed, because the original is handed to SubGuiNpcOptionSelect when
        // the new button is pressed.
        original.visible = false;
        original.shown = false;
        // The label is the original's current text with an ellipsis appended.
        self.addButton(new GuiButtonNop(self, 10, original.getX(), original.getY(), original.getWidth(),
                original.getHeight(), original.getMessage().getString() + "…", pressed ->
                self.setSubGui(new SubGuiNpcOptionSelect(self, original, "symebex.select.loot", null, null))));
    }
}
