// Stand-in for the NPC mod's InventoryTabQuests: only what this project uses.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.gui.player.GuiQuestLog;

// The quest log tab above the inventory screen.
public class InventoryTabQuests extends InventoryTab {
    public InventoryTabQuests() {
        super(2, Component.translatable("quest.quests"));
    }

    public InventoryTabQuests init(Screen screen) {
        place(screen);
        return this;
    }

    @Override
    public void onPress() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new GuiQuestLog(mc.player));
    }
}
