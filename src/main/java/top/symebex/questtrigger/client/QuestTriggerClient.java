/*
 * Holds the client's copy of every saved trigger and can open an editor for one of them. openGui
 * always replaces the shared triggers list from the packet, then opens TriggerScreen only when the
 * packet's open flag is set. The screen shows seven numeric fields filled from the trigger
 * compound. Either button writes the fields back into that same compound and sends it to the
 * server; Remove first sets Quest to -1.
 */
package top.symebex.questtrigger.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import top.symebex.questtrigger.network.PacketOpenTriggerGui;
import top.symebex.questtrigger.network.PacketSaveTriggerData;

/** The quest trigger screen and the client's copy of the saved triggers. */
public final class QuestTriggerClient {
    /**
     * Order matters: each key's index is also its text field id, and init lays the fields out by
     * that index.
     */
    private static final String[] KEYS = { "X1", "Y1", "Z1", "X2", "Y2", "Z2", "Quest" };
    // The triggers the server sent last; QuestTriggerOverlay draws them.
    static ListTag triggers = new ListTag();

    private QuestTriggerClient() {}

    public static void openGui(PacketOpenTriggerGui packet) {
        // getList with TAG_COMPOUND gives an empty list when "Triggers" is absent or holds another
        // tag type, so the overlay then draws nothing.
        triggers = packet.data().getList("Triggers", Tag.TAG_COMPOUND);
        if (packet.open()) Minecraft.getInstance().setScreen(new TriggerScreen(packet.data().getCompound("Trigger")));
    }

    /** Edits one trigger: its two corners and the quest id. */
    static final class TriggerScreen extends GuiNPCInterface {
        private final CompoundTag trigger;

        /**
         * The compound is kept and edited in place; buttonEvent sends this same object back.
         */
        TriggerScreen(CompoundTag trigger) {
            this.trigger = trigger;
            this.imageWidth = 176;
            this.imageHeight = 130;
            setBackground("menubg.png");
        }

        @Override
        public void init() {
            super.init();
            addLabel(new GuiLabel(0, "symebex.questtrigger.from", guiLeft + 8, guiTop + 14));
            addLabel(new GuiLabel(1, "symebex.questtrigger.to", guiLeft + 8, guiTop + 40));
            addLabel(new GuiLabel(2, "symebex.questtrigger.quest", guiLeft + 8, guiTop + 66));
            // Column is i % 3 and row is i / 3. For example, i = 4 (Y2) lands at guiLeft + 98,
            // guiTop + 34, and i = 6 (Quest) starts row two at guiLeft + 60, guiTop + 60.
            for (int i = 0; i < KEYS.length; i++) {
                // Three fields a row: the first corner, the second corner, then the quest id.
                GuiTextFieldNop field = new GuiTextFieldNop(i, this, guiLeft + 60 + i % 3 * 38, guiTop + 8 + i / 3 * 26, 34, 20,
                        Integer.toString(trigger.getInt(KEYS[i])));
                field.setNumbersOnly();
                // getInt reads a missing key as 0, so a fresh trigger opens with every field at 0.
                field.setMinMaxDefault(Integer.MIN_VALUE, Integer.MAX_VALUE, trigger.getInt(KEYS[i]));
                addTextField(field);
            }
            addButton(new GuiButtonNop(this, 0, guiLeft + 8, guiTop + 100, 78, 20, "gui.done"));
            addButton(new GuiButtonNop(this, 1, guiLeft + 90, guiTop + 100, 78, 20, "gui.remove"));
        }

        @Override
        public void buttonEvent(GuiButtonNop button) {
            // Both buttons copy every field back first, relying on field id i matching KEYS[i].
            for (int i = 0; i < KEYS.length; i++) trigger.putInt(KEYS[i], getTextField(i).getInteger());
            // The server removes a trigger saved without a quest.
            if (button.id == 1) trigger.putInt("Quest", -1);
            PacketDistributor.sendToServer(new PacketSaveTriggerData(trigger));
            close();
        }
    }
}
