/*
 * Receives the recipe list decoded from the server's sync packet on the client. It stores the list
 * in SmithingClientData, then refreshes the quest settings recipe choices and any open recipe
 * editor screen.
 */
package top.symebex.smithing.client;

import java.util.List;

import net.minecraft.client.Minecraft;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.smithing.SmithingRecipeData;

/** 客户端接收合成表列表 */
public final class SmithingClientSync {
    private SmithingClientSync() {}

    public static void accept(List<SmithingRecipeData> data) {
        SmithingClientData.set(data);
        // 刷新任务设置界面中的合成配方
        SubGuiQuestSettings.refreshCraftRecipes();
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GuiNpcSmithingRecipes gui) gui.refreshFromServer();
    }
}
