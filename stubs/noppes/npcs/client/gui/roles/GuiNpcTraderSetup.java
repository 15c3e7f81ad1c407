// Stand-in for the NPC mod's GuiNpcTraderSetup: only what this project uses.
package noppes.npcs.client.gui.roles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcRoleSave;
import noppes.npcs.roles.RoleTrader;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The trader role page: the offer slots and the market name (field 11).
public class GuiNpcTraderSetup extends GuiContainerNPCInterface2<ContainerNPCTraderSetup> {
    private final RoleTrader role;

    public GuiNpcTraderSetup(ContainerNPCTraderSetup container, Inventory inventory, Component title) {
        super(container.npc, container, inventory, title);
        this.role = container.role;
        this.imageHeight = 220;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(11, "role.marketname", guiLeft + 214, guiTop + 150));
        addTextField(new GuiTextFieldNop(11, this, guiLeft + 214, guiTop + 160, 180, 20, role.marketName));
    }

    @Override
    public void save() {
        role.marketName = getTextField(11).getValue();
        Packets.sendServer(new SPacketNpcRoleSave(role.save(new CompoundTag())));
    }
}
