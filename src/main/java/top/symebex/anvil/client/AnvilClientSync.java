/*
 * Applies a recipe list received from the server. It stores the list in the client cache, then
 * refreshes the quest settings crafting recipes and, if it is the open screen, the anvil editor.
 */
package top.symebex.anvil.client;

import java.util.List;

import net.minecraft.client.Minecraft;

import top.symebex.anvil.AnvilRecipeData;
import top.symebex.client.gui.SubGuiQuestSettings;

/** Client-only handling for anvil recipe list synchronization. */
public final class AnvilClientSync {

    private AnvilClientSync() {}

    public static void accept(List<AnvilRecipeData> data) {
        // Must come before the editor refresh, because refreshFromServer reads the cache rather
        // than this argument.
        AnvilClientData.set(data);
        SubGuiQuestSettings.refreshCraftRecipes();
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GuiNpcAnvilRecipes gui) {
            gui.refreshFromServer();
        }
    }
}
