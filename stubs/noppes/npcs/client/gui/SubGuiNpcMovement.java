// Stand-in for the NPC mod's SubGuiNpcMovement: only what this project uses.
package noppes.npcs.client.gui;

import noppes.npcs.entity.data.DataAI;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

// The movement panel of the AI page: movement type, animations, orientation and mount control.
public class SubGuiNpcMovement extends GuiBasic {
    private static final String[] ANIMATIONS = {"stats.normal", "movement.sitting", "movement.lying", "movement.hug",
            "movement.sneaking", "movement.dancing", "movement.aiming", "movement.crawling"};
    private final DataAI ai;

    public SubGuiNpcMovement(DataAI ai) {
        this.ai = ai;
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "movement.type", guiLeft + 4, guiTop + 9));
        addButton(new GuiButtonNop(this, 0, guiLeft + 80, guiTop + 4, 172, 20,
                new String[] {"ai.standing", "ai.wandering", "ai.movingpath"}, ai.getMovingType()));
        addLabel(new GuiLabel(3, "movement.animation", guiLeft + 4, guiTop + 32));
        addButton(new GuiButtonNop(this, 3, guiLeft + 80, guiTop + 27, 100, 20, ANIMATIONS, ai.animationType));
        if (ai.getMovingType() == 0) {
            addLabel(new GuiLabel(12, "movement.standing", guiLeft + 4, guiTop + 55));
            addButton(new GuiButtonNop(this, 12, guiLeft + 80, guiTop + 50, 100, 20, ANIMATIONS, ai.animationType));
        }
        addLabel(new GuiLabel(15, "movement.mountcontrol", guiLeft + 4, guiTop + 78));
        addButton(new GuiButtonNop(this, 15, guiLeft + 80, guiTop + 73, 172, 20, new String[] {"gui.no", "gui.yes"},
                ai.mountControl ? 1 : 0));
        addButton(new GuiButtonNop(this, 66, guiLeft + 190, guiTop + 190, 60, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 0 -> {
                ai.setMovingType(button.getValue());
                init();
            }
            case 3, 12 -> ai.animationType = button.getValue();
            case 15 -> ai.mountControl = button.getValue() == 1;
            case 66 -> close();
            default -> {
            }
        }
    }
}
