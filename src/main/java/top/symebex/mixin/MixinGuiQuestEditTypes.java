/*
 * Hides the quest editor's own type and repeat buttons after init and adds two new buttons, ids
 * 106 and 108, in the same spots, each showing the current choice as a translation key. When
 * buttonEvent sees either id, or button 7 for quest types 2 through 7, it opens a picker or a
 * settings sub-GUI and cancels the editor's own handling. Both injections read the shadowed quest,
 * so they act on whatever quest the editor holds at that moment.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.global.GuiQuestEdit;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SubGuiQuestPicker;
import top.symebex.client.gui.SubGuiQuestSettings;

/**
 * Replace CNPC's quest type/repeat arrows with quest pickers.
 */
@Mixin(value = GuiQuestEdit.class, remap = false)
public abstract class MixinGuiQuestEditTypes {
    /**
     * The index follows quest.type, so type 6 shows "symebex.quest.craft" and type 7 shows
     * "symebex.quest.explore".
     */
    private static final String[] TYPE_KEYS = {"quest.item", "quest.dialog", "quest.kill", "quest.location",
                                               "quest.areakill", "quest.manual", "symebex.quest.craft", "symebex.quest.explore"};
    /**
     * Indexed by the ordinal of quest.repeat, so the order must match the order of that enum's
     * constants.
     */
    private static final String[] REPEAT_KEYS = {"gui.no", "gui.yes", "quest.mcdaily", "quest.mcweekly", "quest.rldaily", "quest.rlweekly"};

    @Shadow private Quest quest;

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$replaceArrows(CallbackInfo ci) {
        GuiNPCInterface gui = (GuiNPCInterface) (Object) this;
        // The editor's original buttons may be absent, so each is null-checked before both visible
        // and shown are cleared.
        GuiButtonNop type = gui.getButton(6);
        GuiButtonNop repeat = gui.getButton(8);
        if (type != null) {
            type.visible = false;
            type.shown = false;
        }
        if (repeat != null) {
            repeat.visible = false;
            repeat.shown = false;
        }

        GuiButtonNop typeButton = new GuiButtonNop(gui, 106, gui.guiLeft + 70,
                gui.guiTop + 88, 90, 20, TYPE_KEYS[Math.max(0, Math.min(quest.type, TYPE_KEYS.length - 1))]);
        GuiButtonNop repeatButton = new GuiButtonNop(gui, 108, gui.guiLeft + 70,
                gui.guiTop + 109, 140, 20, REPEAT_KEYS[quest.repeat.ordinal()]);
        gui.addButton(typeButton);
        gui.addButton(repeatButton);
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$openQuestPanels(GuiButtonNop button, CallbackInfo ci) {
        GuiNPCInterface gui = (GuiNPCInterface) (Object) this;
        // Any other button falls through uncancelled to the editor, including 7 for types 0 and 1.
        if (button.id == 106) {
            // The boolean picks the type picker (false) or the repeat picker (true).
            gui.setSubGui(new SubGuiQuestPicker(gui, quest, false));
            ci.cancel();
        } else if (button.id == 108) {
            gui.setSubGui(new SubGuiQuestPicker(gui, quest, true));
            ci.cancel();
        } else if (button.id == 7
                && (quest.type == 2 || quest.type == 3 || quest.type == 4 || quest.type == 5
                || quest.type == 6 || quest.type == 7)) {
            gui.setSubGui(new SubGuiQuestSettings(quest));
            ci.cancel();
        }
    }
}
