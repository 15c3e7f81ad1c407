/*
 * Extends the player quest log in three ways. For an item quest, init adds a scrollable objective
 * list widget, and drawProgress then draws only a heading and the completion NPC around it. The
 * log text is rendered from stored styled spans, with the page count set to match. A
 * PlayerTextPreview.QuestLog instance shows only its draft quest and no objectives. The redirects
 * swap values at call sites inside init, drawProgress and scrollClicked, while the injections
 * manage the shared list fields.
 */
package top.symebex.mixin;

import java.util.List;
import java.util.Vector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.client.CustomNpcResourceListener;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.quests.QuestInterface;
import noppes.npcs.quests.QuestItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.QuestObjectiveList;
import top.symebex.client.gui.QuestObjectiveScrollAccess;
import top.symebex.text.TextStyles;
import top.symebex.text.client.PlayerTextPreview;
import top.symebex.text.client.StyledTextBlock;

/**
 * Styled quest-log text, an item objective list and preview support for the quest log.
 */
@Mixin(value = GuiQuestLog.class, remap = false)
public abstract class MixinGuiQuestLogStyledText extends GuiNPCInterface implements QuestObjectiveScrollAccess {
    @Shadow public Quest selectedQuest;
    @Shadow private int maxPages;
    @Shadow private Player player;

    /**
     * Holds the quest the current list was built for; init compares against it so the same list
     * object is kept across re-inits for that quest.
     */
    @Unique private Quest symebex$objectiveQuest;
    @Unique private QuestObjectiveList symebex$objectiveList;

    /**
     * Returns null whenever the selected quest is not an item quest, nothing is selected, or the
     * log is a preview.
     */
    @Override public QuestObjectiveList symebex$getObjectiveList() { return symebex$objectiveList; }

    @Inject(method = "init", at = @At("RETURN"), require = 1)
    private void symebex$initObjectiveList(CallbackInfo ci) {
        // Clearing both fields here makes drawProgress fall back to the original drawing.
        if (selectedQuest == null || !(selectedQuest.questInterface instanceof QuestItem)
                || (Object) this instanceof PlayerTextPreview.QuestLog) {
            symebex$objectiveQuest = null;
            symebex$objectiveList = null;
            return;
        }
        // A new list is built only when the selection changed, so a reused list keeps the
        // objectives read from the player when it was built.
        if (symebex$objectiveQuest != selectedQuest) {
            symebex$objectiveQuest = selectedQuest;
            symebex$objectiveList = new QuestObjectiveList(guiLeft + 142, guiTop + 140,
                selectedQuest.questInterface.getObjectives(player));
        }
        // Repositioned on every init, since guiLeft and guiTop may differ from when the list was
        // created.
        symebex$objectiveList.setPosition(guiLeft + 142, guiTop + 140);
        symebex$objectiveList.onRelease(0, 0);
        addRenderableWidget(symebex$objectiveList);
    }

    @Inject(method = "drawProgress", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$drawItemObjectives(GuiGraphics graphics, CallbackInfo ci) {
        // With no list, the original progress drawing runs unchanged.
        if (symebex$objectiveList == null) { return; }
        int left = guiLeft + 142, top = guiTop, color = CustomNpcResourceListener.DefaultTextColor;
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, Component.translatable("quest.objectives").append(":"), left, top + 130, color, false);
        // The completion line is drawn only when the quest names an NPC, and that name is passed
        // as a translation key.
        String complete = selectedQuest.getNpcName();
        if (complete != null && !complete.isEmpty()) {
            graphics.drawString(font, Component.translatable("quest.completewith", Component.translatable(complete)),
                left, top + 182, color, false);
        }
        // Cancelling stops the original objective lines from being drawn over the list.
        ci.cancel();
    }

    @Redirect(method = "init", require = 1, at = @At(value = "INVOKE",
        target = "Lnoppes/npcs/controllers/PlayerQuestController;getActiveQuests(Lnet/minecraft/world/entity/player/Player;)Ljava/util/Vector;"))
    private Vector<Quest> symebex$previewQuests(Player player) {
        // A preview log lists only its draft, so init never queries the player's real active
        // quests for it.
        return (Object) this instanceof PlayerTextPreview.QuestLog p
            ? new Vector<>(List.of(p.draft))
            : PlayerQuestController.getActiveQuests(player);
    }

    @Redirect(method = "drawProgress", require = 1, at = @At(value = "INVOKE",
        target = "Lnoppes/npcs/quests/QuestInterface;getObjectives(Lnet/minecraft/world/entity/player/Player;)[Lnoppes/npcs/api/handler/data/IQuestObjective;"))
    private IQuestObjective[] symebex$previewProgress(QuestInterface quest, Player player) {
        // An empty objective array makes a preview draw no progress lines.
        return (Object) this instanceof PlayerTextPreview.QuestLog ? new IQuestObjective[0]
            : quest.getObjectives(player);
    }

    /**
     * Uses the styled spans stored on the quest under "SymeBexQuestLogSpans" instead of the plain
     * text. The page count follows the styled line count.
     */
    @Redirect(method = "scrollClicked", require = 1, at = @At(value = "NEW",
        target = "(Ljava/lang/String;IZ[Ljava/lang/Object;)Lnoppes/npcs/client/TextBlockClient;"))
    private TextBlockClient symebex$block(String text, int width, boolean mcFont, Object[] obs) {
        TextBlockClient block = new StyledTextBlock(TextStyles.get(selectedQuest, "SymeBexQuestLogSpans", text),
            width, mcFont, obs);
        // Uses ten lines per page, rounded up, with at least one page: 0 lines give 1 page, 10
        // give 1, 11 give 2 and 25 give 3.
        maxPages = Math.max(1, (block.lines.size() + 9) / 10);
        return block;
    }
}
