/*
 * Applies a recipe delta packet on the client by replacing the recipe for the packet's id in the
 * connection's recipe manager, when a connection exists, and then asking the quest settings screen
 * to rescan craft recipes.
 */
package top.symebex.craftingview.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.craftingview.RecipeDeltaPacket;
import top.symebex.craftingview.RecipeIndexUpdates;

/**
 * 客户端收到 RecipeDeltaPacket：更新 RecipeManager 中的配方 + 通知图鉴页重扫。
 */
public final class RecipeDeltaReceiver {
    private RecipeDeltaReceiver() {}

    public static void accept(RecipeDeltaPacket packet) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            RecipeIndexUpdates.replace(connection.getRecipeManager(), packet.id(), packet.recipe());
        }

        // The refresh runs even with no connection, when no recipe was replaced.
        SubGuiQuestSettings.refreshCraftRecipes();
    }
}
