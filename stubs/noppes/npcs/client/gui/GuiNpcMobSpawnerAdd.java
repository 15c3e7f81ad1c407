// Stand-in for the NPC mod's GuiNpcMobSpawnerAdd: only what this project uses.
package noppes.npcs.client.gui;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.controllers.ClientCloneController;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketCloneSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// Saves the entity held by the cloner as a clone: its name (field 0), client or server side and
// the tab; "save" (button 0) asks first when the name is taken.
public class GuiNpcMobSpawnerAdd extends GuiNPCInterface implements IGuiData {
    private CompoundTag compound;
    private static boolean serverSide;
    private static int tab = 1;

    public GuiNpcMobSpawnerAdd(CompoundTag compound) {
        this.compound = compound;
        this.imageWidth = 170;
        this.imageHeight = 210;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        String name = compound.getString("ClonedName");
        addLabel(new GuiLabel(0, "gui.name", guiLeft + 4, guiTop + 12));
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 4, guiTop + 24, 162, 20, name.isEmpty() ? "" : name));
        addLabel(new GuiLabel(3, "clone.tab", guiLeft + 4, guiTop + 52));
        addButton(new GuiButtonNop(this, 2, guiLeft + 100, guiTop + 46, 66, 20,
                new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"}, tab - 1));
        addLabel(new GuiLabel(4, "clone.server", guiLeft + 4, guiTop + 76));
        addButton(new GuiButtonNop(this, 1, guiLeft + 100, guiTop + 70, 66, 20, new String[] {"gui.no", "gui.yes"},
                serverSide ? 1 : 0));
        addButton(new GuiButtonNop(this, 0, guiLeft + 4, guiTop + 160, 80, 20, "gui.save"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 86, guiTop + 160, 80, 20, "gui.cancel"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 0 -> {
                String name = getTextField(0).getValue();
                if (name.isEmpty()) {
                    return;
                }
                if (!serverSide && ClientCloneController.Instance.getCloneData(null, name, tab) != null) {
                    setScreen(new ConfirmScreen(this::accept, Component.empty(), Component.translatable("clone.overwrite")));
                } else {
                    accept(true);
                }
            }
            case 1 -> serverSide = button.getValue() == 1;
            case 2 -> tab = button.getValue() + 1;
            case 3 -> close();
            default -> {
            }
        }
    }

    // Saves the clone once confirmed; otherwise comes back to this screen.
    public void accept(boolean confirm) {
        if (!confirm) {
            setScreen(this);
            return;
        }
        String name = getTextField(0).getValue();
        if (serverSide) {
            Packets.sendServer(new SPacketCloneSave(name, tab));
        } else {
            ClientCloneController.Instance.addClone(compound, name, tab);
        }
        close();
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        if (compound.contains("NameExists") && compound.getBoolean("NameExists")) {
            setScreen(new ConfirmScreen(this::accept, Component.empty(), Component.translatable("clone.overwrite")));
        }
    }
}
