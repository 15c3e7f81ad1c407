// Stand-in for the NPC mod's IQuestObjective: only what this project uses.
package noppes.npcs.api.handler.data;

import net.minecraft.network.chat.Component;

public interface IQuestObjective {
    int getProgress();

    void setProgress(int progress);

    int getMaxProgress();

    boolean isCompleted();

    String getText();

    Component getMCText();
}
