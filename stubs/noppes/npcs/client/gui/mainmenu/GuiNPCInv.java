// Stand-in for the NPC mod's GuiNPCInv: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.containers.ContainerNPCInv;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The inventory page: equipment and drops in the container, experience and the loot mode.
public class GuiNPCInv extends GuiContainerNPCInterface2<ContainerNPCInv> implements ITextfieldListener {
    public GuiNPCInv(ContainerNPCInv container, Inventory inventory, Component title) {
        super(container.npc, container, inventory, title, 4);
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "inv.minExp", guiLeft + 118, guiTop + 18));
        GuiTextFieldNop min = new GuiTextFieldNop(0, this, guiLeft + 108, guiTop + 29, 60, 20, Integer.toString(npc.inventory.minExp));
        min.numbersOnly = true;
        min.setMinMaxDefault(0, 32767, 0);
        addTextField(min);
        addLabel(new GuiLabel(1, "inv.maxExp", guiLeft + 118, guiTop + 52));
        GuiTextFieldNop max = new GuiTextFieldNop(1, this, guiLeft + 108, guiTop + 63, 60, 20, Integer.toString(npc.inventory.maxExp));
        max.numbersOnly = true;
        max.setMinMaxDefault(0, 32767, 0);
        addTextField(max);
        addLabel(new GuiLabel(10, "inv.lootMode", guiLeft + 118, guiTop + 86));
        addButton(new GuiButtonNop(this, 10, guiLeft + 108, guiTop + 97, 60, 20,
                new String[] {"inv.normal", "inv.auto"}, npc.inventory.lootMode));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 10) {
            npc.inventory.lootMode = button.getValue();
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 0) {
            npc.inventory.minExp = textfield.getInteger();
        } else if (textfield.id == 1) {
            npc.inventory.maxExp = textfield.getInteger();
        }
    }

    @Override
    public void save() {
        GuiTextFieldNop.unfocus();
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.INVENTORY, npc.inventory.save(new CompoundTag())));
    }
}
