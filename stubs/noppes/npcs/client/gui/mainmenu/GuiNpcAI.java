// Stand-in for the NPC mod's GuiNpcAI: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.SubGuiNpcMovement;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The AI page: how the NPC responds to attacks, doors, shelter, water, sun, movement and more.
public class GuiNpcAI extends GuiNPCInterface2 implements IGuiData {
    private static final String[] NO_YES = {"gui.no", "gui.yes"};
    private final DataAI ai;

    public GuiNpcAI(EntityNPCInterface npc) {
        super(npc, 3);
        this.ai = npc.ais;
    }

    private void option(int id, String label, int x, int y, String[] options, int value) {
        addLabel(new GuiLabel(id, label, x, y + 5));
        addButton(new GuiButtonNop(this, id, x + 90, y, 80, 20, options, value));
    }

    @Override
    public void init() {
        super.init();
        int left = guiLeft + 5;
        int right = guiLeft + 210;
        int y = guiTop + 8;
        option(0, "ai.enemyresponse", left, y, new String[] {"gui.retaliate", "gui.panic", "gui.retreat", "gui.nothing"}, ai.onAttack);
        option(1, "ai.door", right, y, new String[] {"gui.break", "gui.open", "gui.disabled"}, ai.doorInteract);
        y += 22;
        option(2, "ai.sheltersfrom", left, y, new String[] {"gui.darkness", "gui.sunlight", "gui.disabled"}, ai.findShelter);
        option(3, "ai.swims", right, y, NO_YES, ai.canSwim ? 1 : 0);
        y += 22;
        option(5, "ai.reactsToFire", left, y, NO_YES, ai.reactsToFire ? 1 : 0);
        option(6, "ai.avoidwater", right, y, NO_YES, ai.avoidsWater ? 1 : 0);
        y += 22;
        option(7, "ai.avoidsun", left, y, NO_YES, ai.avoidsSun ? 1 : 0);
        option(10, "ai.return", right, y, NO_YES, ai.returnToStart ? 1 : 0);
        y += 22;
        option(15, "ai.leapattarget", left, y, NO_YES, ai.canLeap ? 1 : 0);
        option(16, "ai.sprint", right, y, NO_YES, ai.canSprint ? 1 : 0);
        y += 22;
        option(23, "ai.attackinvisible", left, y, NO_YES, ai.attackInvisible ? 1 : 0);
        option(9, "ai.directlos", right, y, NO_YES, ai.directLOS ? 1 : 0);
        y += 22;
        addLabel(new GuiLabel(12, "movement.type", left, y + 5));
        addButton(new GuiButtonNop(this, 12, left + 90, y, 80, 20, "selectServer.edit"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        boolean on = button.getValue() == 1;
        switch (button.id) {
            case 0 -> ai.onAttack = button.getValue();
            case 1 -> ai.doorInteract = button.getValue();
            case 2 -> ai.findShelter = button.getValue();
            case 3 -> ai.canSwim = on;
            case 5 -> ai.reactsToFire = on;
            case 6 -> ai.avoidsWater = on;
            case 7 -> ai.avoidsSun = on;
            case 9 -> ai.directLOS = on;
            case 10 -> ai.returnToStart = on;
            case 12 -> setSubGui(new SubGuiNpcMovement(ai));
            case 15 -> ai.canLeap = on;
            case 16 -> ai.canSprint = on;
            case 23 -> ai.attackInvisible = on;
            default -> {
            }
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        ai.readToNBT(compound);
        init();
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.AI, ai.save(new CompoundTag())));
    }
}
