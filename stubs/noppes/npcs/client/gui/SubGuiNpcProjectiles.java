// Stand-in for the NPC mod's SubGuiNpcProjectiles: only what this project uses.
package noppes.npcs.client.gui;

import noppes.npcs.entity.data.DataRanged;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// The projectile panel of the stats page: strength, speed, 3D rendering, spinning, sticking, the
// potion effect (button 4, time field 5, amplifier button 10) and the trail (button 5).
public class SubGuiNpcProjectiles extends GuiBasic implements ITextfieldListener {
    private static final String[] NO_YES = {"gui.no", "gui.yes"};
    private DataRanged stats;

    public SubGuiNpcProjectiles(DataRanged stats) {
        this.stats = stats;
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(1, "enchantment.damage", guiLeft + 5, guiTop + 15));
        GuiTextFieldNop strength = new GuiTextFieldNop(1, this, guiLeft + 45, guiTop + 10, 50, 18, Integer.toString(stats.getStrength()));
        strength.numbersOnly = true;
        strength.setMinMaxDefault(0, 99999, 5);
        addTextField(strength);
        addLabel(new GuiLabel(3, "stats.speed", guiLeft + 5, guiTop + 45));
        GuiTextFieldNop speed = new GuiTextFieldNop(3, this, guiLeft + 45, guiTop + 40, 50, 18, Integer.toString(stats.getSpeed()));
        speed.numbersOnly = true;
        speed.setMinMaxDefault(1, 50, 10);
        addTextField(speed);
        addLabel(new GuiLabel(6, "stats.3d", guiLeft + 5, guiTop + 75));
        addButton(new GuiButtonNop(this, 6, guiLeft + 45, guiTop + 70, 50, 20, NO_YES, stats.getRender3D() ? 1 : 0));
        addLabel(new GuiLabel(7, "stats.spin", guiLeft + 5, guiTop + 105));
        addButton(new GuiButtonNop(this, 7, guiLeft + 45, guiTop + 100, 50, 20, NO_YES, stats.getSpins() ? 1 : 0));
        addLabel(new GuiLabel(8, "stats.stick", guiLeft + 100, guiTop + 105));
        addButton(new GuiButtonNop(this, 8, guiLeft + 140, guiTop + 100, 50, 20, NO_YES, stats.getSticks() ? 1 : 0));
        addLabel(new GuiLabel(4, "stats.effect", guiLeft + 5, guiTop + 165));
        addButton(new GuiButtonNop(this, 4, guiLeft + 40, guiTop + 160, 60, 20,
                new String[] {"gui.none", "effect.fire", "effect.poison", "effect.hunger", "effect.weakness",
                        "effect.slowness", "effect.nausea", "effect.blindness", "effect.wither"}, stats.getEffectType()));
        GuiTextFieldNop time = new GuiTextFieldNop(5, this, guiLeft + 110, guiTop + 160, 50, 18, Integer.toString(stats.getEffectTime()));
        time.numbersOnly = true;
        time.setMinMaxDefault(1, 99999, 5);
        addTextField(time);
        addButton(new GuiButtonNop(this, 10, guiLeft + 170, guiTop + 160, 52, 20,
                new String[] {"stats.regular", "stats.amplified"}, stats.getEffectStrength() % 2));
        addLabel(new GuiLabel(5, "stats.trail", guiLeft + 5, guiTop + 195));
        addButton(new GuiButtonNop(this, 5, guiLeft + 60, guiTop + 190, 60, 20,
                new String[] {"gui.none", "Smoke", "Portal", "Redstone", "Lightning", "LargeSmoke", "Magic",
                        "Enchant"}, stats.getParticle()));
        addButton(new GuiButtonNop(this, 66, guiLeft + 190, guiTop + 190, 60, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 6 -> {
                stats.setRender3D(button.getValue() == 1);
                init();
            }
            case 7 -> {
                stats.setSpins(button.getValue() == 1);
                init();
            }
            case 8 -> stats.setSticks(button.getValue() == 1);
            case 66 -> close();
            default -> {
            }
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 1) {
            stats.setStrength(textfield.getInteger());
        } else if (textfield.id == 3) {
            stats.setSpeed(textfield.getInteger());
        }
    }
}
