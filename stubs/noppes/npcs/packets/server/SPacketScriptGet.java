// Stand-in for the NPC mod's SPacketScriptGet: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketGuiData;

// Asks for the scripts of the edited NPC (0), the players (4) or the forge events (3).
public class SPacketScriptGet extends PacketServerBasic {
    public static final Type<SPacketScriptGet> TYPE = Packets.type("script_get");
    private int type;

    public SPacketScriptGet(int type) {
        this.type = type;
    }

    @Override
    public Type<SPacketScriptGet> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.scripter;
    }

    @Override
    protected void handle() {
        ScriptController controller = ScriptController.Instance;
        CompoundTag compound = new CompoundTag();
        if (type == 0 && npc != null) {
            npc.script.save(compound);
        } else if (type == 4) {
            controller.playerScripts.save(compound);
        } else if (type == 3) {
            controller.forgeScripts.save(compound);
        }
        ListTag languages = new ListTag();
        for (String language : controller.languages.keySet()) {
            languages.add(StringTag.valueOf(language));
        }
        compound.put("Languages", languages);
        Packets.send(player, new PacketGuiData(compound));
    }
}
