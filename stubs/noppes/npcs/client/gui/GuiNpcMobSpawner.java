// Stand-in for the NPC mod's GuiNpcMobSpawner: only what this project uses.
package noppes.npcs.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.client.controllers.ClientCloneController;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketCloneList;
import noppes.npcs.packets.server.SPacketToolMobSpawner;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiMenuSideButton;

// The mob spawner tool: pick a clone (client clones, or server clones) from a tab and spawn it at
// the clicked block.
public class GuiNpcMobSpawner extends GuiNPCInterface {
    private GuiCustomScrollNop scroll;
    private int activeTab = 1;
    // 0 shows the client's clones, 2 the server's.
    private static int showingClones;
    private final BlockPos pos;
    private List<String> list = new ArrayList<>();

    public GuiNpcMobSpawner(int x, int y, int z) {
        this.pos = new BlockPos(x, y, z);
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
        addScroll(scroll);
        for (int i = 1; i <= 9; i++) {
            addButton(new GuiButtonNop(this, 20 + i, guiLeft + 4 + (i - 1) * 18, guiTop + 4, 17, 20, Integer.toString(i)));
            getButton(20 + i).active = i != activeTab;
        }
        // The NPC mod's spawner has a third side button (id 4) that lists entity types
        // (showingClones 1); this stub offers only the client's and the server's clones.
        addSideButton(new GuiMenuSideButton(this, 3, guiLeft - 69, guiTop + 2, 70, 22, "spawner.clones"));
        addSideButton(new GuiMenuSideButton(this, 5, guiLeft - 69, guiTop + 23, 70, 22, "spawner.server"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 171, guiTop + 4, 82, 20, "item.customnpcs.mob_spawner"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 171, guiTop + 26, 82, 20, "gui.remove"));
        if (showingClones == 2) {
            Packets.sendServer(new SPacketCloneList(activeTab));
        } else {
            list = ClientCloneController.Instance.getClones(activeTab);
            scroll.setList(list);
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id > 20 && button.id <= 29) {
            activeTab = button.id - 20;
            init();
            return;
        }
        String name = scroll.getSelected();
        switch (button.id) {
            case 1 -> {
                if (name == null) {
                    return;
                }
                CompoundTag compound = showingClones == 2 ? new CompoundTag()
                        : ClientCloneController.Instance.getCloneData(null, name, activeTab);
                Packets.sendServer(new SPacketToolMobSpawner(showingClones == 2, pos, name, activeTab, compound));
                close();
            }
            case 2 -> {
                if (name != null && showingClones != 2) {
                    ClientCloneController.Instance.removeClone(name, activeTab);
                    scroll.clearSelection();
                    init();
                }
            }
            case 3 -> {
                showingClones = 0;
                init();
            }
            case 5 -> {
                showingClones = 2;
                init();
            }
            default -> {
            }
        }
    }

    // The server's clone names of the shown tab.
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
