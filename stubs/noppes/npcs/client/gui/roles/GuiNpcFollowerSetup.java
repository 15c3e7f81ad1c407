// Stand-in for the NPC mod's GuiNpcFollowerSetup: only what this project uses.
package noppes.npcs.client.gui.roles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.containers.ContainerNPCFollowerSetup;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcRoleSave;
import noppes.npcs.roles.RoleFollower;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The follower role page: the price slots, days per payment, and the hire (3) and farewell (4) lines.
public class GuiNpcFollowerSetup extends GuiContainerNPCInterface2<ContainerNPCFollowerSetup> {
    private final RoleFollower role;

    public GuiNpcFollowerSetup(ContainerNPCFollowerSetup container, Inventory inventory, Component title) {
        super(container.npc, container, inventory, title);
        this.role = container.role;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(3, "follower.hireText", guiLeft + 8, guiTop + 11));
        GuiTextFieldNop hire = new GuiTextFieldNop(3, this, guiLeft + 100, guiTop + 6, 286, 20, role.dialogHire);
        hire.setMaxLength(200);
        addTextField(hire);
        addLabel(new GuiLabel(4, "follower.farewellText", guiLeft + 8, guiTop + 35));
        GuiTextFieldNop farewell = new GuiTextFieldNop(4, this, guiLeft + 100, guiTop + 30, 286, 20, role.dialogFarewell);
        farewell.setMaxLength(200);
        addTextField(farewell);
        addLabel(new GuiLabel(7, "follower.infiniteDays", guiLeft + 180, guiTop + 80));
        addButton(new GuiButtonNop(this, 7, guiLeft + 300, guiTop + 75, 50, 20, new String[] {"gui.no", "gui.yes"},
                role.infiniteDays ? 1 : 0));
        addLabel(new GuiLabel(8, "follower.disableGui", guiLeft + 180, guiTop + 104));
        addButton(new GuiButtonNop(this, 8, guiLeft + 300, guiTop + 99, 50, 20, new String[] {"gui.no", "gui.yes"},
                role.disableGui ? 1 : 0));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 7) {
            role.infiniteDays = button.getValue() == 1;
        } else if (button.id == 8) {
            role.disableGui = button.getValue() == 1;
        }
    }

    @Override
    public void save() {
        role.dialogHire = getTextField(3).getValue();
        role.dialogFarewell = getTextField(4).getValue();
        Packets.sendServer(new SPacketNpcRoleSave(role.save(new CompoundTag())));
    }
}
