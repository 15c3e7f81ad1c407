// Stand-in for the NPC mod's GuiNpcStats: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.SubGuiNpcProjectiles;
import noppes.npcs.client.gui.SubGuiNpcRespawn;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The stats page: health, aggro range, regeneration, immunities and the respawn and ranged panels.
public class GuiNpcStats extends GuiNPCInterface2 implements ITextfieldListener, IGuiData {
    private final DataStats stats;

    public GuiNpcStats(EntityNPCInterface npc) {
        super(npc, 2);
        this.stats = npc.stats;
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 10;
        addLabel(new GuiLabel(0, "stats.health", guiLeft + 5, y + 5));
        GuiTextFieldNop health = new GuiTextFieldNop(0, this, guiLeft + 85, y, 50, 18, Integer.toString(stats.maxHealth));
        health.numbersOnly = true;
        health.setMinMaxDefault(1, Integer.MAX_VALUE, 20);
        addTextField(health);
        addLabel(new GuiLabel(1, "stats.aggro", guiLeft + 140, y + 5));
        GuiTextFieldNop aggro = new GuiTextFieldNop(1, this, guiLeft + 220, y, 50, 18, Float.toString(stats.aggroRange));
        aggro.floatsOnly = true;
        aggro.setMinMaxDefault(1f, 64f, 16f);
        addTextField(aggro);
        addLabel(new GuiLabel(14, "stats.regenhealth", guiLeft + 275, y + 5));
        GuiTextFieldNop regen = new GuiTextFieldNop(14, this, guiLeft + 355, y, 50, 18, Integer.toString(stats.healthRegen));
        regen.numbersOnly = true;
        regen.setMinMaxDefault(0, Integer.MAX_VALUE, 1);
        addTextField(regen);
        y += 24;
        addLabel(new GuiLabel(2, "stats.respawn", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 2, guiLeft + 85, y, 80, 20, "selectServer.edit"));
        addLabel(new GuiLabel(9, "stats.ranged", guiLeft + 175, y + 5));
        addButton(new GuiButtonNop(this, 9, guiLeft + 255, y, 80, 20, "selectServer.edit"));
        y += 24;
        addLabel(new GuiLabel(4, "stats.creaturetype", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 4, guiLeft + 85, y, 80, 20,
                new String[] {"stats.normal", "stats.undead", "stats.arthropod"}, stats.creatureType));
        addLabel(new GuiLabel(5, "stats.firedamage", guiLeft + 175, y + 5));
        addButton(new GuiButtonNop(this, 5, guiLeft + 255, y, 56, 20, new String[] {"gui.no", "gui.yes"},
                stats.immuneToFire ? 1 : 0));
        y += 24;
        addLabel(new GuiLabel(6, "stats.potionImmune", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 6, guiLeft + 85, y, 56, 20, new String[] {"gui.no", "gui.yes"},
                stats.potionImmune ? 1 : 0));
        addLabel(new GuiLabel(7, "stats.candrown", guiLeft + 175, y + 5));
        addButton(new GuiButtonNop(this, 7, guiLeft + 255, y, 56, 20, new String[] {"gui.no", "gui.yes"},
                stats.canDrown ? 1 : 0));
        y += 24;
        addLabel(new GuiLabel(17, "stats.burninsun", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 17, guiLeft + 85, y, 56, 20, new String[] {"gui.no", "gui.yes"},
                stats.burnInSun ? 1 : 0));
        addLabel(new GuiLabel(22, "stats.nofalldamage", guiLeft + 175, y + 5));
        addButton(new GuiButtonNop(this, 22, guiLeft + 255, y, 56, 20, new String[] {"gui.no", "gui.yes"},
                stats.noFallDamage ? 1 : 0));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        boolean on = button.getValue() == 1;
        switch (button.id) {
            case 2 -> setSubGui(new SubGuiNpcRespawn(stats));
            case 9 -> setSubGui(new SubGuiNpcProjectiles(stats.ranged));
            case 4 -> stats.creatureType = button.getValue();
            case 5 -> stats.immuneToFire = on;
            case 6 -> stats.potionImmune = on;
            case 7 -> stats.canDrown = on;
            case 17 -> stats.burnInSun = on;
            case 22 -> stats.noFallDamage = on;
            default -> {
            }
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        switch (textfield.id) {
            case 0 -> stats.maxHealth = textfield.getInteger();
            case 1 -> stats.aggroRange = textfield.getFloat();
            case 14 -> stats.healthRegen = textfield.getInteger();
            default -> {
            }
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        stats.readToNBT(compound);
        init();
    }

    @Override
    public void save() {
        GuiTextFieldNop.unfocus();
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.STATS, stats.save(new CompoundTag())));
    }
}
