// Stand-in for the NPC mod's GuiScriptPlayers: only what this project uses.
package noppes.npcs.client.gui.script;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketScriptGet;
import noppes.npcs.packets.server.SPacketScriptSave;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The script editor of the global player scripts (script type 4).
public class GuiScriptPlayers extends GuiScriptInterface implements IGuiData {
    private final PlayerScriptData script;

    public GuiScriptPlayers() {
        this.script = new PlayerScriptData(Minecraft.getInstance().player);
        this.handler = script;
        Packets.sendServer(new SPacketScriptGet(4));
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        script.load(compound);
        loadLanguages(compound);
        init();
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketScriptSave(4, script.save(new CompoundTag())));
    }
}
