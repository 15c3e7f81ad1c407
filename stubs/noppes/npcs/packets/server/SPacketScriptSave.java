// Stand-in for the NPC mod's SPacketScriptSave: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Stores the scripts of the edited NPC (0), the players (4) or the forge events (3).
public class SPacketScriptSave extends PacketServerBasic {
    public static final Type<SPacketScriptSave> TYPE = Packets.type("script_save");
    private int type;
    private CompoundTag data;

    public SPacketScriptSave(int type, CompoundTag data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public Type<SPacketScriptSave> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.scripter;
    }

    @Override
    protected void handle() {
        ScriptController controller = ScriptController.Instance;
        if (type == 0 && npc != null) {
            npc.script.load(data);
        } else if (type == 4) {
            controller.setPlayerScripts(data);
        } else if (type == 3) {
            controller.forgeScripts.load(data);
        }
    }
}
