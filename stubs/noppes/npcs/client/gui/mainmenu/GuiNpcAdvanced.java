// Stand-in for the NPC mod's GuiNpcAdvanced: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.advanced.GuiNPCFactionSetup;
import noppes.npcs.client.gui.advanced.GuiNPCLinesMenu;
import noppes.npcs.client.gui.advanced.GuiNPCMarks;
import noppes.npcs.client.gui.roles.GuiNpcBard;
import noppes.npcs.client.gui.roles.GuiNpcFollowerSetup;
import noppes.npcs.client.gui.roles.GuiNpcSpawner;
import noppes.npcs.client.gui.roles.GuiNpcTransporter;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.roles.JobBard;
import noppes.npcs.roles.JobSpawner;
import noppes.npcs.roles.RoleFollower;
import noppes.npcs.roles.RoleTrader;
import noppes.npcs.roles.RoleTransporter;
import noppes.npcs.shared.client.gui.components.GuiButtonBiDirectional;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The advanced page: role and job with their editors, lines, factions, dialogs, sounds and marks.
public class GuiNpcAdvanced extends GuiNPCInterface2 implements IGuiData {
    public GuiNpcAdvanced(EntityNPCInterface npc) {
        super(npc, 5);
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 8;
        addButton(new GuiButtonBiDirectional(this, 8, guiLeft + 85 + 160, y, 143, 20,
                new String[] {"role.none", "role.trader", "role.follower", "role.bank", "role.transporter",
                        "role.mailman", "role.companion", "dialog.dialog"}, npc.role.getType()));
        addButton(new GuiButtonNop(this, 3, guiLeft + 85 + 305, y, 52, 20, "selectServer.edit"));
        getButton(3).setEnabled(npc.role.getType() != 0);
        y += 22;
        addButton(new GuiButtonBiDirectional(this, 5, guiLeft + 85 + 160, y, 143, 20,
                new String[] {"job.none", "job.bard", "job.healer", "job.guard", "job.itemgiver", "role.follower",
                        "job.spawner", "job.conversation", "job.chunkloader", "job.puppet", "job.builder", "job.farmer"},
                npc.job.getType()));
        addButton(new GuiButtonNop(this, 4, guiLeft + 85 + 305, y, 52, 20, "selectServer.edit"));
        getButton(4).setEnabled(npc.job.getType() != 0);
        y += 22;
        addButton(new GuiButtonNop(this, 7, guiLeft + 85, y, 214, 20, "advanced.lines"));
        y += 22;
        addButton(new GuiButtonNop(this, 9, guiLeft + 85, y, 214, 20, "menu.factions"));
        y += 22;
        addButton(new GuiButtonNop(this, 10, guiLeft + 85, y, 214, 20, "dialog.dialogs"));
        y += 22;
        addButton(new GuiButtonNop(this, 11, guiLeft + 85, y, 214, 20, "advanced.sounds"));
        y += 22;
        addButton(new GuiButtonNop(this, 15, guiLeft + 85, y, 214, 20, "advanced.marks"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Buttons 10 and 11 reach the default branch and do nothing in this stub. In the mod they
        // open the dialog options and sounds pages.
        switch (button.id) {
            case 8 -> {
                npc.advanced.setRole(button.getValue());
                getButton(3).setEnabled(button.getValue() != 0);
            }
            case 5 -> {
                npc.advanced.setJob(button.getValue());
                getButton(4).setEnabled(button.getValue() != 0);
            }
            // Only transporter, follower and trader roles get an editor in this stub. The mod also
            // opens setup screens for bank, companion and dialog roles.
            case 3 -> {
                save();
                if (npc.role instanceof RoleTransporter) {
                    NoppesUtil.openGUI(player, new GuiNpcTransporter(npc));
                } else if (npc.role instanceof RoleFollower) {
                    NoppesUtil.requestOpenGUI(EnumGuiType.SetupFollower);
                } else if (npc.role instanceof RoleTrader) {
                    NoppesUtil.requestOpenGUI(EnumGuiType.SetupTrader);
                }
            }
            // Only bard and spawner jobs get an editor in this stub. The mod also opens editors
            // for other jobs, such as healer, guard, item giver, conversation and puppet.
            case 4 -> {
                save();
                if (npc.job instanceof JobBard) {
                    NoppesUtil.openGUI(player, new GuiNpcBard(npc));
                } else if (npc.job instanceof JobSpawner) {
                    NoppesUtil.openGUI(player, new GuiNpcSpawner(npc));
                }
            }
            case 7 -> {
                save();
                NoppesUtil.openGUI(player, new GuiNPCLinesMenu(npc));
            }
            case 9 -> {
                save();
                NoppesUtil.openGUI(player, new GuiNPCFactionSetup(npc));
            }
            case 15 -> {
                save();
                NoppesUtil.openGUI(player, new GuiNPCMarks(npc));
            }
            default -> {
            }
        }
    }

    // Role and job data come with a RoleData or JobData flag; anything else is the advanced data.
    @Override
    public void setGuiData(CompoundTag compound) {
        if (compound.getBoolean("RoleData")) {
            npc.role.load(compound);
        } else if (compound.getBoolean("JobData")) {
            npc.job.load(compound);
        } else {
            npc.advanced.readToNBT(compound);
            init();
        }
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
