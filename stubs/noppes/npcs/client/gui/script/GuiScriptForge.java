// Stand-in for the NPC mod's GuiScriptForge: only what this project uses.
package noppes.npcs.client.gui.script;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.controllers.data.ForgeScriptData;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketScriptGet;
import noppes.npcs.packets.server.SPacketScriptSave;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The script editor of the global forge event scripts (script type 3).
public class GuiScriptForge extends GuiScriptInterface implements IGuiData {
    private final ForgeScriptData script = new ForgeScriptData();

    public GuiScriptForge() {
        this.handler = script;
        Packets.sendServer(new SPacketScriptGet(3));
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        script.load(compound);
        loadLanguages(compound);
        init();
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketScriptSave(3, script.save(new CompoundTag())));
    }
}
