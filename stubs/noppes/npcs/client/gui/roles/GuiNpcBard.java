// Stand-in for the NPC mod's GuiNpcBard: only what this project uses.
package noppes.npcs.client.gui.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcJobSave;
import noppes.npcs.roles.JobBard;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The bard job page: the song, its hearing range (fields 2 and 3) and how it is played.
public class GuiNpcBard extends GuiNPCInterface2 {
    private final JobBard job;

    public GuiNpcBard(EntityNPCInterface npc) {
        super(npc);
        this.job = (JobBard) npc.job;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "gui.selectSound", guiLeft + 5, guiTop + 15));
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 80, guiTop + 10, 200, 20, job.song));
        addLabel(new GuiLabel(2, "bard.minrange", guiLeft + 5, guiTop + 41));
        GuiTextFieldNop min = new GuiTextFieldNop(2, this, guiLeft + 80, guiTop + 36, 40, 20, Integer.toString(job.minRange));
        min.numbersOnly = true;
        min.setMinMaxDefault(2, 64, 5);
        addTextField(min);
        addLabel(new GuiLabel(3, "bard.maxrange", guiLeft + 5, guiTop + 67));
        GuiTextFieldNop max = new GuiTextFieldNop(3, this, guiLeft + 80, guiTop + 62, 40, 20, Integer.toString(job.maxRange));
        max.numbersOnly = true;
        max.setMinMaxDefault(2, 64, 10);
        addTextField(max);
        addLabel(new GuiLabel(4, "bard.streamer", guiLeft + 5, guiTop + 93));
        addButton(new GuiButtonNop(this, 4, guiLeft + 80, guiTop + 88, 60, 20, new String[] {"gui.no", "gui.yes"},
                job.isStreamer ? 1 : 0));
        addLabel(new GuiLabel(5, "bard.hasoff", guiLeft + 5, guiTop + 119));
        addButton(new GuiButtonNop(this, 5, guiLeft + 80, guiTop + 114, 60, 20, new String[] {"gui.no", "gui.yes"},
                job.hasOffRange ? 1 : 0));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 4) {
            job.isStreamer = button.getValue() == 1;
        } else if (button.id == 5) {
            job.hasOffRange = button.getValue() == 1;
        }
    }

    @Override
    public void save() {
        job.song = getTextField(0).getValue();
        job.minRange = getTextField(2).getInteger();
        job.maxRange = Math.max(job.minRange, getTextField(3).getInteger());
        Packets.sendServer(new SPacketNpcJobSave(job.save(new CompoundTag())));
    }
}
