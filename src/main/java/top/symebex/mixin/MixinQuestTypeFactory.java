/*
 * After a quest's type is set, installs a custom handler for types 4, 6 and 7 and gives it the
 * quest's id. Every other type keeps the handler that setType itself left.
 */
package top.symebex.mixin;

import noppes.npcs.controllers.data.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.QuestAreaKill;
import top.symebex.quest.QuestCraft;
import top.symebex.quest.QuestExplore;

/**
 * Builds custom quest handlers for quest types 4, 6 and 7.
 * 为任务类型 4、6、7 创建自定义任务处理器。
 */
@Mixin(value = Quest.class, remap = false)
public abstract class MixinQuestTypeFactory {

    @Inject(method = "setType", at = @At("RETURN"), remap = false, require = 1)
    private void symebex$createCustomQuestTypes(int type, CallbackInfo ci) {
        Quest quest = (Quest) (Object) this;

        // 4 = area kill, 6 = craft, 7 = explore.
        // 4 为范围击杀，6 为合成，7 为探索。
        if (type == 4) {
            quest.questInterface = new QuestAreaKill();
        } else if (type == 6) {
            quest.questInterface = new QuestCraft();
        } else if (type == 7) {
            quest.questInterface = new QuestExplore();
        }
        // Only handlers created just above receive the id; a handler that setType built for
        // another type is not touched.
        if (quest.questInterface != null && (type == 4 || type == 6 || type == 7)) {
            quest.questInterface.questId = quest.id;
        }
    }
}
