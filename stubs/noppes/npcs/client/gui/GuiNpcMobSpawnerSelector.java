// Stand-in for the NPC mod's GuiNpcMobSpawnerSelector: only what this project uses.
package noppes.npcs.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketCloneList;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// Picks one of the server's clones by tab and name, for a spawner slot.
public class GuiNpcMobSpawnerSelector extends GuiBasic implements IGuiData {
    public int activeTab = 1;
    private GuiCustomScrollNop scroll;
    private List<String> list = new ArrayList<>();

    public GuiNpcMobSpawnerSelector() {
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        if (scroll == null) {
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(165, 188);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 26;
        scroll.setList(list);
        addScroll(scroll);
        for (int i = 1; i <= 9; i++) {
            addButton(new GuiButtonNop(this, 20 + i, guiLeft + 4 + (i - 1) * 18, guiTop + 4, 17, 20, Integer.toString(i)));
            getButton(20 + i).active = i != activeTab;
        }
        addButton(new GuiButtonNop(this, 0, guiLeft + 171, guiTop + 80, 80, 20, "gui.done"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 171, guiTop + 103, 80, 20, "gui.cancel"));
        Packets.sendServer(new SPacketCloneList(activeTab));
    }

    public String getSelected() {
        return scroll == null ? null : scroll.getSelected();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id > 20 && button.id <= 29) {
            activeTab = button.id - 20;
            scroll.clearSelection();
            init();
        } else if (button.id == 0) {
            close();
        } else if (button.id == 1) {
            scroll.clearSelection();
            close();
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        ListTag names = compound.getList("List", Tag.TAG_STRING);
        list = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            list.add(names.getString(i));
        }
        scroll.setList(list);
    }

    @Override
    public void save() {
    }
}
