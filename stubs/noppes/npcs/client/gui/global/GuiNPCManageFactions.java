// Stand-in for the NPC mod's GuiNPCManageFactions: only what this project uses.
package noppes.npcs.client.gui.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The factions page of the global menu: a list of factions; the selected one's name (field 0),
// colour (button 10), default points (field 2) and whether it is hidden from players (button 3).
public class GuiNPCManageFactions extends GuiNPCInterface2 implements ICustomScrollListener, ITextfieldListener {
    private final Map<String, Faction> byName = new HashMap<>();
    private GuiCustomScrollNop scroll;
    private Faction faction = new Faction();

    public GuiNPCManageFactions(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    public void init() {
        super.init();
        byName.clear();
        for (Faction f : FactionController.instance.factions.values()) {
            byName.put(f.name, f);
        }
        if (scroll == null) {
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(143, 185);
        scroll.guiLeft = guiLeft + 220;
        scroll.guiTop = guiTop + 4;
        List<String> names = new ArrayList<>(byName.keySet());
        scroll.setList(names);
        addScroll(scroll);
        addButton(new GuiButtonNop(this, 0, guiLeft + 368, guiTop + 8, 45, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 368, guiTop + 32, 45, 20, "gui.remove"));
        if (faction.id == -1) {
            return;
        }
        addLabel(new GuiLabel(0, "gui.name", guiLeft + 4, guiTop + 8));
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 4, 136, 20, faction.name));
        addLabel(new GuiLabel(10, "gui.color", guiLeft + 4, guiTop + 32));
        addButton(new GuiButtonNop(this, 10, guiLeft + 40, guiTop + 27, 60, 20, String.format("%06X", faction.color)));
        addLabel(new GuiLabel(2, "faction.points", guiLeft + 4, guiTop + 56));
        GuiTextFieldNop points = new GuiTextFieldNop(2, this, guiLeft + 100, guiTop + 51, 45, 20,
                Integer.toString(faction.defaultPoints));
        points.numbersOnly = true;
        points.setMinMaxDefault(0, 999999, 1000);
        addTextField(points);
        addLabel(new GuiLabel(3, "faction.hidden", guiLeft + 4, guiTop + 80));
        addButton(new GuiButtonNop(this, 3, guiLeft + 100, guiTop + 75, 45, 20, new String[] {"gui.no", "gui.yes"},
                faction.hideFaction ? 1 : 0));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Adding, removing and editing here change only FactionController.instance on the client.
        // The mod's page sends each change to the server in packets and reloads its list from the
        // server's reply.
        switch (button.id) {
            case 0 -> {
                int id = FactionController.instance.factions.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
                faction = new Faction(id, "New Faction " + id, 0x00FF00, 1000);
                FactionController.instance.factions.put(id, faction);
                init();
            }
            case 1 -> {
                if (faction.id != -1) {
                    FactionController.instance.factions.remove(faction.id);
                    faction = new Faction();
                    init();
                }
            }
            case 3 -> faction.hideFaction = button.getValue() == 1;
            // Button 10 (colour) lands here and does nothing in this stub, unlike the mod, which
            // opens a colour selector for it.
            default -> {
            }
        }
    }

    @Override
    public void subGuiClosed(Screen gui) {
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        Faction selected = byName.get(scroll.getSelected());
        if (selected != null) {
            faction = selected;
            init();
        }
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 0 && !textfield.getValue().isEmpty()) {
            faction.name = textfield.getValue();
        } else if (textfield.id == 2) {
            faction.defaultPoints = textfield.getInteger();
        }
    }
}
