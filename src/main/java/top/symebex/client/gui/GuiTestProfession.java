/*
 * Lets a client screen edit the message string of an NPC's test-profession job. The text field
 * starts with the job's current value. The job object is updated when the field loses focus and
 * again on save. Save serializes the whole job into a tag and sends it to the server. The Done
 * button saves and then closes the screen.
 */
package top.symebex.client.gui;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcJobSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import top.symebex.roles.JobTestProfession;

public class GuiTestProfession extends GuiNPCInterface2 implements ITextfieldListener {
    private final JobTestProfession job;

    public GuiTestProfession(EntityNPCInterface npc) {
        super(npc);
        // The cast requires the NPC's current job to be a JobTestProfession; any other job type
        // throws ClassCastException when the screen is built.
        this.job = (JobTestProfession) npc.job;
    }

    @Override
    public void init() {
        super.init();
        int y = this.guiTop + 20;
        this.addLabel(new GuiLabel(0, "symebex.testprofession.title", this.guiLeft + 10, y));
        y += 22;
        this.addLabel(new GuiLabel(1, "symebex.testprofession.message", this.guiLeft + 10, y + 5));
        // Id 0 is the id that unFocused and save look up, so changing it here means changing both
        // of them.
        this.addTextField(new GuiTextFieldNop(0, this, this.guiLeft + 80, y, 200, 20, this.job.testMessage));
        y += 30;
        this.addButton(new GuiButtonNop(this, 1, this.guiLeft + 10, y, 60, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 1) {
            this.save();
            this.onClose();
        }
    }

    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 0) {
            this.job.testMessage = textfield.getValue();
        }
    }

    @Override
    public void save() {
        // Reads field 0 again instead of relying on unFocused, so text typed without a focus
        // change is still saved.
        this.job.testMessage = this.getTextField(0).getValue();
        Packets.sendServer(new SPacketNpcJobSave(this.job.save(new CompoundTag())));
    }
}
