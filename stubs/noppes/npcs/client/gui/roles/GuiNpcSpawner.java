// Stand-in for the NPC mod's GuiNpcSpawner: only what this project uses.
package noppes.npcs.client.gui.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.data.CloneSpawnData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcJobSave;
import noppes.npcs.roles.JobSpawner;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

// The spawner job page: six slots (buttons 0-5 to pick, 20-25 to clear, labels 0-5) and the
// spawn options, among them despawning when the target is lost (label and button 11).
public class GuiNpcSpawner extends GuiNPCInterface2 implements IGuiData {
    private JobSpawner job;

    public GuiNpcSpawner(EntityNPCInterface npc) {
        super(npc);
        this.job = (JobSpawner) npc.job;
    }

    @Override
    public void init() {
        super.init();
        for (int i = 0; i < 6; i++) {
            int y = guiTop + 6 + i * 23;
            CloneSpawnData slot = job.data.get(i + 1);
            addLabel(new GuiLabel(i, Integer.toString(i + 1), guiLeft + 4, y + 5));
            addButton(new GuiButtonNop(this, i, guiLeft + 14, y, 140, 20, slot == null ? "spawner.empty" : slot.name));
            addButton(new GuiButtonNop(this, 20 + i, guiLeft + 156, y, 20, 20, "X"));
        }
        addLabel(new GuiLabel(11, "spawner.despawn", guiLeft + 200, guiTop + 11));
        addButton(new GuiButtonNop(this, 11, guiLeft + 340, guiTop + 6, 50, 20, new String[] {"gui.no", "gui.yes"},
                job.despawnOnTargetLost ? 1 : 0));
        addLabel(new GuiLabel(12, "spawner.doesntdie", guiLeft + 200, guiTop + 35));
        addButton(new GuiButtonNop(this, 12, guiLeft + 340, guiTop + 30, 50, 20, new String[] {"gui.no", "gui.yes"},
                job.doesntDie ? 1 : 0));
        addLabel(new GuiLabel(15, "spawner.type", guiLeft + 200, guiTop + 59));
        addButton(new GuiButtonNop(this, 15, guiLeft + 300, guiTop + 54, 90, 20,
                new String[] {"spawner.one", "spawner.all", "spawner.random"}, job.spawnType));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id >= 20 && button.id < 26) {
            job.remove(button.id - 19);
            init();
            return;
        }
        switch (button.id) {
            case 11 -> job.despawnOnTargetLost = button.getValue() == 1;
            case 12 -> job.doesntDie = button.getValue() == 1;
            case 15 -> job.spawnType = button.getValue();
            // Slot buttons 0-5 do nothing in this stub, while the mod opens a clone selector for
            // the slot there.
            default -> {
            }
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        job.load(compound);
        init();
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketNpcJobSave(job.save(new CompoundTag())));
    }
}
