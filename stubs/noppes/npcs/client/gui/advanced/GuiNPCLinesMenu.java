// Stand-in for the NPC mod's GuiNPCLinesMenu: only what this project uses.
package noppes.npcs.client.gui.advanced;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The lines page: a button per kind of line the NPC says, and whether they are said in order.
public class GuiNPCLinesMenu extends GuiNPCInterface2 {
    public GuiNPCLinesMenu(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 10;
        addButton(new GuiButtonNop(this, 0, guiLeft + 85, y, "lines.world"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 85, y += 22, "lines.attack"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 85, y += 22, "lines.interact"));
        addButton(new GuiButtonNop(this, 5, guiLeft + 85, y += 22, "lines.killed"));
        addButton(new GuiButtonNop(this, 6, guiLeft + 85, y += 22, "lines.kill"));
        addButton(new GuiButtonNop(this, 7, guiLeft + 85, y += 22, "lines.npcinteract"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 85, y += 22, 200, 20,
                new String[] {"lines.random", "lines.ordered"}, npc.advanced.orderedLines ? 1 : 0));
    }

    /**
     * Only button 3 is handled here, so the line buttons 0, 1, 2, 5, 6 and 7 do nothing when
     * clicked in this stub, whereas in the mod each one opens an editor for that kind of line.
     */
    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 3) {
            npc.advanced.orderedLines = button.getValue() == 1;
        }
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
