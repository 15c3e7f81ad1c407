// Stand-in for the NPC mod's GuiNpcRemoteEditor: only what this project uses.
package noppes.npcs.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketRemoteMenuOpen;
import noppes.npcs.packets.server.SPacketRemoteNpcDelete;
import noppes.npcs.packets.server.SPacketRemoteNpcReset;
import noppes.npcs.packets.server.SPacketRemoteNpcTp;
import noppes.npcs.packets.server.SPacketRemoteNpcsGet;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

// The NPC wand's list of nearby NPCs: edit, delete, reset or teleport to the selected one.
public class GuiNpcRemoteEditor extends GuiNPCInterface {
    private final Map<String, Integer> data = new HashMap<>();
    private GuiCustomScrollNop scroll;

    public GuiNpcRemoteEditor() {
        this.imageWidth = 256;
        this.imageHeight = 200;
        setBackground("menubg.png");
        this.closeOnEsc = true;
        Packets.sendServer(new SPacketRemoteNpcsGet());
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "remote.title", guiLeft + 8, guiTop + 8));
        if (scroll == null) {
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(165, 160);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 20;
        addScroll(scroll);
        addButton(new GuiButtonNop(this, 0, guiLeft + 170, guiTop + 6, 82, 20, "selectServer.edit"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 170, guiTop + 28, 82, 20, "selectServer.delete"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 170, guiTop + 50, 82, 20, "gui.reset"));
        addButton(new GuiButtonNop(this, 4, guiLeft + 170, guiTop + 72, 82, 20, "remote.tp"));
        addButton(new GuiButtonNop(this, 5, guiLeft + 170, guiTop + 110, 82, 20, "remote.resetall"));
    }

    public void setData(Vector<String> list, Map<String, Integer> data) {
        this.data.clear();
        this.data.putAll(data);
        scroll.setList(new ArrayList<>(list));
    }

    public void setSelected(String selected) {
        scroll.setSelected(selected);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 5) {
            for (int id : data.values()) {
                Packets.sendServer(new SPacketRemoteNpcReset(id));
            }
            return;
        }
        Integer id = scroll.getSelected() == null ? null : data.get(scroll.getSelected());
        if (id == null) {
            return;
        }
        switch (button.id) {
            case 0 -> Packets.sendServer(new SPacketRemoteMenuOpen(id));
            case 1 -> {
                Packets.sendServer(new SPacketRemoteNpcDelete(id));
                Packets.sendServer(new SPacketRemoteNpcsGet());
            }
            case 2 -> Packets.sendServer(new SPacketRemoteNpcReset(id));
            case 4 -> {
                Packets.sendServer(new SPacketRemoteNpcTp(id));
                close();
            }
            default -> {
            }
        }
    }
}
