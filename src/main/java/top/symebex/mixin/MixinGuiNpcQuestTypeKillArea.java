/*
 * After the kill-quest editor screen's saveTargets finishes, a quest that is a QuestAreaKill has
 * refreshTargets called on it, so its own target handling runs after the screen has written the
 * targets.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.questtypes.GuiNpcQuestTypeKill;
import noppes.npcs.quests.QuestKill;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.QuestAreaKill;

@Mixin(value = GuiNpcQuestTypeKill.class, remap = false)
public abstract class MixinGuiNpcQuestTypeKillArea {
    @Shadow private QuestKill quest;

    @Inject(method = "saveTargets", at = @At("TAIL"), remap = false, require = 1)
    private void symebex$restoreAreaFilter(CallbackInfo ci) {
        if (this.quest instanceof QuestAreaKill areaKill) areaKill.refreshTargets();
    }
}
