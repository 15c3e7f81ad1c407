// Stand-in for the NPC mod's GuiNPCFactionSetup: only what this project uses.
package noppes.npcs.client.gui.advanced;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// The faction page: the NPC's faction from a list, and how it treats other factions.
public class GuiNPCFactionSetup extends GuiNPCInterface2 implements ICustomScrollListener {
    private final Map<String, Integer> factions = new HashMap<>();
    private GuiCustomScrollNop scroll;

    public GuiNPCFactionSetup(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "faction.attackHostile", guiLeft + 4, guiTop + 25));
        addButton(new GuiButtonNop(this, 0, guiLeft + 144, guiTop + 20, 40, 20, new String[] {"gui.no", "gui.yes"},
                npc.advanced.attackOtherFactions ? 1 : 0));
        addLabel(new GuiLabel(1, "faction.defend", guiLeft + 4, guiTop + 47));
        addButton(new GuiButtonNop(this, 1, guiLeft + 144, guiTop + 42, 40, 20, new String[] {"gui.no", "gui.yes"},
                npc.advanced.defendFaction ? 1 : 0));
        addLabel(new GuiLabel(12, "faction.ondeath", guiLeft + 4, guiTop + 69));
        addButton(new GuiButtonNop(this, 12, guiLeft + 144, guiTop + 64, 40, 20, "faction.points"));
        if (scroll == null) {
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(180, 200);
        scroll.guiLeft = guiLeft + 200;
        scroll.guiTop = guiTop + 4;
        scroll.setList(new java.util.ArrayList<>(factions.keySet()));
        addScroll(scroll);
    }

    // The faction names and ids from the server.
    public void setData(Vector<String> list, Map<String, Integer> data) {
        factions.clear();
        factions.putAll(data);
        if (scroll != null) {
            scroll.setList(list);
            for (Map.Entry<String, Integer> entry : data.entrySet()) {
                if (entry.getValue() == npc.getFactionId()) {
                    scroll.setSelected(entry.getKey());
                }
            }
        }
    }

    /**
     * Button 12 ("faction.points") is not handled here, so clicking it does nothing in this stub,
     * whereas the mod opens a panel for the faction points given on death.
     */
    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            npc.advanced.attackOtherFactions = button.getValue() == 1;
        } else if (button.id == 1) {
            npc.advanced.defendFaction = button.getValue() == 1;
        }
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        Integer id = factions.get(scroll.getSelected());
        if (id != null) {
            npc.setFaction(id);
        }
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
