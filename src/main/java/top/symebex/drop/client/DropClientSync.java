/*
 * Applies a recipe list sent by the server: it caches the list, refreshes the quest settings'
 * craft recipes, and rebuilds the drop-recipe screen if that screen is open.
 */
package top.symebex.drop.client;

import java.util.List;

import net.minecraft.client.Minecraft;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.drop.DropRecipeData;

/**
 * S→C 同步处理。
 */
public final class DropClientSync {
	private DropClientSync() {
	}

	public static void accept(List<DropRecipeData> data) {
		DropClientData.set(data);
		SubGuiQuestSettings.refreshCraftRecipes();
		Minecraft mc = Minecraft.getInstance();
		// 已在配方界面 -> 重建以反映最新缓存
		if (mc.screen instanceof GuiDropRecipes gui) {
			gui.refreshFromServer();
		}
	}
}
