// Stand-in for the NPC mod's GuiNpcDisplay: only what this project uses.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The display page: name, title, skin, size, name/visibility options, boss bar and hitbox.
public class GuiNpcDisplay extends GuiNPCInterface2 implements ITextfieldListener, IGuiData {
    public GuiNpcDisplay(EntityNPCInterface npc) {
        super(npc, 1);
    }

    @Override
    public void init() {
        super.init();
        int y = guiTop + 4;
        addLabel(new GuiLabel(0, "gui.name", guiLeft + 5, y + 5));
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 50, y, 200, 20, npc.display.getName()));
        y += 23;
        addLabel(new GuiLabel(11, "gui.title", guiLeft + 5, y + 5));
        addTextField(new GuiTextFieldNop(11, this, guiLeft + 50, y, 200, 20, npc.display.getTitle()));
        y += 23;
        addLabel(new GuiLabel(1, "display.texture", guiLeft + 5, y + 5));
        addTextField(new GuiTextFieldNop(1, this, guiLeft + 80, y, 200, 20, npc.display.getSkinTexture()));
        y += 23;
        addLabel(new GuiLabel(2, "display.size", guiLeft + 5, y + 5));
        GuiTextFieldNop size = new GuiTextFieldNop(2, this, guiLeft + 80, y, 40, 20, Integer.toString(npc.display.getSize()));
        size.numbersOnly = true;
        size.setMinMaxDefault(1, 30, 5);
        addTextField(size);
        y += 23;
        addLabel(new GuiLabel(5, "display.showname", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 5, guiLeft + 80, y, 100, 20,
                new String[] {"display.show", "display.hide", "display.showAttacking"}, npc.display.getShowName()));
        y += 23;
        addLabel(new GuiLabel(7, "display.visible", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 7, guiLeft + 80, y, 100, 20,
                new String[] {"gui.yes", "gui.no", "gui.partly"}, npc.display.getVisible()));
        y += 23;
        addLabel(new GuiLabel(10, "display.bossbar", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 10, guiLeft + 80, y, 110, 20,
                new String[] {"display.hide", "display.show", "display.showAttacking"}, npc.display.getBossbar()));
        addLabel(new GuiLabel(12, "display.bosscolor", guiLeft + 200, y + 5));
        addButton(new GuiButtonNop(this, 12, guiLeft + 270, y, 110, 20,
                new String[] {"color.pink", "color.blue", "color.red", "color.green", "color.yellow", "color.purple",
                        "color.white"}, npc.display.getBossColor()));
        y += 23;
        addLabel(new GuiLabel(13, "display.hitbox", guiLeft + 5, y + 5));
        addButton(new GuiButtonNop(this, 13, guiLeft + 80, y, 110, 20, new String[] {"gui.yes", "gui.no"},
                npc.display.getHitboxState()));
        addButton(new GuiButtonNop(this, 16, guiLeft + 200, y, 110, 20,
                new String[] {"display.livingAnimation", "display.noLivingAnimation"},
                npc.display.getHasLivingAnimation() ? 0 : 1));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 5 -> npc.display.setShowName(button.getValue());
            case 7 -> npc.display.setVisible(button.getValue());
            case 10 -> npc.display.setBossbar(button.getValue());
            case 12 -> npc.display.setBossColor(button.getValue());
            case 13 -> npc.display.setHitboxState((byte) button.getValue());
            case 16 -> npc.display.setHasLivingAnimation(button.getValue() == 0);
            default -> {
            }
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        switch (textfield.id) {
            case 0 -> npc.display.setName(textfield.getValue());
            case 11 -> npc.display.setTitle(textfield.getValue());
            case 1 -> npc.display.setSkinTexture(textfield.getValue());
            case 2 -> npc.display.setSize(textfield.getInteger());
            default -> {
            }
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        npc.display.readToNBT(compound);
        init();
    }

    @Override
    public void save() {
        GuiTextFieldNop.unfocus();
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.DISPLAY, npc.display.save(new CompoundTag())));
    }
}
