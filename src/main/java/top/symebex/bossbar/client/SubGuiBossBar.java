/*
 * A colour-wheel subscreen seeded with the NPC's stored or fallback boss-bar colour and mode, plus
 * a three-option mode button. The mode is held locally until save. save writes the mode and the
 * wheel colour through BossBarData.put, then saves the parent display screen.
 */
package top.symebex.bossbar.client;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import top.symebex.bossbar.BossBarData;
import top.symebex.bossbar.BossBarSettings;
import top.symebex.client.gui.SubGuiColorWheel;

/** Colour wheel plus the Off/Always/Attacking selector for an NPC boss bar. */
public final class SubGuiBossBar extends SubGuiColorWheel {
    private final GuiNpcDisplay parent;
    private int mode;

    public SubGuiBossBar(GuiNpcDisplay parent) {
        super(BossBarData.get(parent.npc.display).rgb(), null);
        this.parent = parent;
        mode = BossBarData.get(parent.npc.display).mode();
    }

    @Override
    public void init() {
        super.init();
        addButton(new GuiButtonNop(this, 0, guiLeft + 154, guiTop + 34, 128, 20,
                new String[]{"symebex.bossbar.off", "symebex.bossbar.always",
                        "symebex.bossbar.attacking"}, mode));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Id 0 is the mode selector. Every other button goes to the wheel.
        if (button.id == 0) mode = button.getValue();
        else super.buttonEvent(button);
    }

    @Override
    public void save() {
        // The finally block makes the wheel's own save run even if put or the parent save throws.
        try {
            BossBarData.put(parent.npc, new BossBarSettings(mode, rgb));
            parent.save();
        } finally { super.save(); }
    }
}
