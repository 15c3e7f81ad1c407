/*
 * Shows one row per NPC sound slot with a button giving the number of sounds in that slot. Each
 * button opens SubGuiSoundArray on that slot with the pitch switch shown, and its callback puts
 * the edited array back into the slot. save sends the advanced tag to the server.
 */
package top.symebex.lines.client;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import top.symebex.lines.NpcSoundArrays;

/** Editor for the five NPC sound slots, each opening a sound array editor. */
public final class GuiNpcSoundArrays extends GuiNPCInterface2 {

    /**
     * Indexed by slot number 0..4, matching the five rows built in init.
     */
    private static final String[] LABELS = {"advanced.idlesound", "advanced.angersound",
        "advanced.hurtsound", "advanced.deathsound", "advanced.stepsound"};

    public GuiNpcSoundArrays(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    public void init() {
        super.init();
        NpcSoundArrays sounds = NpcSoundArrays.get(npc.advanced);
        for (int i = 0; i < 5; i++) {
            // Rows are 33 pixels apart.
            int y = guiTop + 12 + i * 33;
            addLabel(new GuiLabel(i, LABELS[i], guiLeft + 4, y + 5));
            // The button id is the slot index, and the caption ends with that slot's current sound
            // count.
            addButton(new GuiButtonNop(this, i, guiLeft + 88, y, 325, 20,
                I18n.get("symebex.arrays.sounds") + " (" + sounds.slots[i].sounds.size() + ")"));
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Ignores ids outside the five slot buttons.
        if (button.id < 0 || button.id >= 5) return;
        int slot = button.id;
        // The slot index is captured so the callback writes back into the same slot that was
        // opened.
        setSubGui(new SubGuiSoundArray(NpcSoundArrays.get(npc.advanced).slots[slot], true,
            sounds -> NpcSoundArrays.get(npc.advanced).slots[slot] = sounds));
    }

    @Override
    public void save() {
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
