/*
 * Client screen that edits a BuffTable in place. Each time init runs, it rebuilds the whole screen
 * from the table and the selected effect. The button and scroll callbacks change either the table
 * or the selection and then call init again, so the lists and fields always show the current
 * contents.
 */
package bin.cnpcplus.melee.client;

import bin.cnpcplus.melee.BuffTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

/**
 * Edits a buff table: the configured buffs on the left, every effect (and fire) on the right,
 * amplifier and seconds below. Changes go straight into the table.
 */
public class SubGuiMeleeBuffs extends GuiBasic implements ICustomScrollListener {
    /**
     * The table is changed directly and never copied, so the caller sees every edit right away.
     */
    private final BuffTable table;
    /** Effect ids in the order the left list shows them. */
    private final List<String> configured = new ArrayList<>();
    /**
     * The effect selected in either list, or null. It survives across init calls, so the selection
     * is restored after each rebuild.
     */
    private String effect;

    public SubGuiMeleeBuffs(BuffTable table) {
        this.table = table;
        this.imageWidth = 356;
        this.imageHeight = 216;
        this.closeOnEsc = true;
        this.setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "symebex.melee.title", guiLeft + 4, guiTop + 5));
        // Rebuilt in the same order as rows, so a row index in the left list maps back to its
        // effect id.
        configured.clear();
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : table.get().entrySet()) {
            configured.add(e.getKey());
            // Amplifier 1 for 10 seconds shows as "minecraft:poison  1 / 10s".
            rows.add(e.getKey() + "  " + e.getValue()[0] + " / " + e.getValue()[1] + "s");
        }
        GuiCustomScrollNop buffs = new GuiCustomScrollNop(this, 0);
        buffs.setSize(172, 140);
        buffs.guiLeft = guiLeft + 4;
        buffs.guiTop = guiTop + 18;
        // Unsorted keeps the rows lined up with configured, which scrollClicked relies on when it
        // looks up a row by index.
        buffs.setUnsortedList(rows);
        // indexOf gives -1 when no effect is selected, or when the effect was picked on the right
        // and is not in the table yet.
        buffs.setSelectedIndex(configured.indexOf(effect));
        addScroll(buffs);

        List<String> effects = new ArrayList<>();
        // Fire is not a registered effect, so its own id is added ahead of the registry keys.
        effects.add("symebex:fire");
        for (ResourceLocation key : BuiltInRegistries.MOB_EFFECT.keySet()) effects.add(key.toString());
        GuiCustomScrollNop all = new GuiCustomScrollNop(this, 1);
        all.setSize(172, 140);
        all.guiLeft = guiLeft + 180;
        all.guiTop = guiTop + 18;
        all.setList(effects);
        if (effect != null) all.setSelected(effect);
        addScroll(all);

        // The selected effect's entry, or null if it is not in the table. With null, the fields
        // show the defaults 0 and 5.
        int[] current = effect == null ? null : table.get().get(effect);
        addLabel(new GuiLabel(1, "symebex.melee.amp", guiLeft + 4, guiTop + 168));
        GuiTextFieldNop amp = new GuiTextFieldNop(0, this, guiLeft + 60, guiTop + 163, 50, 20, current == null ? "0" : "" + current[0]);
        // These ranges match MeleeBuff's clamps, 0–255 and 0–1,000,000.
        amp.setNumbersOnly().setMinMaxDefault(0, 255, 0);
        addTextField(amp);
        addLabel(new GuiLabel(2, "symebex.melee.seconds", guiLeft + 120, guiTop + 168));
        GuiTextFieldNop seconds = new GuiTextFieldNop(1, this, guiLeft + 180, guiTop + 163, 60, 20, current == null ? "5" : "" + current[1]);
        seconds.setNumbersOnly().setMinMaxDefault(0, 1_000_000, 5);
        addTextField(seconds);

        // Add is enabled only when an effect is selected, and Remove only when that effect is
        // already in the table.
        addButton(new GuiButtonNop(this, 0, guiLeft + 4, guiTop + 190, 80, 20, "gui.add", effect != null));
        addButton(new GuiButtonNop(this, 1, guiLeft + 88, guiTop + 190, 80, 20, "gui.remove", current != null));
        addButton(new GuiButtonNop(this, 2, guiLeft + 272, guiTop + 190, 80, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            // Adding an effect already in the table updates its amplifier and seconds.
            case 0 -> table.put(effect, getTextField(0).getInteger(), getTextField(1).getInteger());
            case 1 -> table.remove(effect);
            case 2 -> { close(); return; }
            default -> { }
        }
        // Rebuilding refreshes the left list and reloads the amplifier and seconds fields from the
        // table.
        init();
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        // A row in the left list maps to its id through configured; deselecting there gives null.
        // The right list returns the id text directly.
        effect = scroll.id == 0 ? (index < 0 ? null : configured.get(index)) : scroll.getSelected();
        init();
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }
}
