// Stand-in for the NPC mod's GuiNpcTransporter: only what this project uses.
package noppes.npcs.client.gui.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcRoleSave;
import noppes.npcs.roles.RoleTransporter;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The transporter role page: the location's name (field 0) and how players unlock it.
public class GuiNpcTransporter extends GuiNPCInterface2 implements IGuiData {
    public TransportLocation location = new TransportLocation();

    public GuiNpcTransporter(EntityNPCInterface npc) {
        super(npc);
        if (npc.role instanceof RoleTransporter transporter && transporter.getLocation() != null) {
            location = transporter.getLocation();
        }
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "gui.name", guiLeft + 4, guiTop + 13));
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 8, 140, 20, location.name));
        addLabel(new GuiLabel(1, "transporter.type", guiLeft + 4, guiTop + 37));
        addButton(new GuiButtonNop(this, 0, guiLeft + 80, guiTop + 32, 100, 20,
                new String[] {"transporter.discovered", "transporter.start", "transporter.interaction"}, location.type));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            location.type = button.getValue();
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        TransportLocation loc = new TransportLocation();
        loc.readNBT(compound);
        location = loc;
        init();
    }

    @Override
    public void save() {
        GuiTextFieldNop name = getTextField(0);
        if (name != null && !name.getValue().isEmpty()) {
            location.name = name.getValue();
        }
        if (npc.role instanceof RoleTransporter transporter) {
            transporter.setTransport(location);
            Packets.sendServer(new SPacketNpcRoleSave(transporter.save(new CompoundTag())));
        }
    }
}
