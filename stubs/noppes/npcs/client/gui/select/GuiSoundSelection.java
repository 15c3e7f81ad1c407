// Stand-in for the NPC mod's GuiSoundSelection: only what this project uses.
package noppes.npcs.client.gui.select;

import net.minecraft.resources.ResourceLocation;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// Picks a sound id; after "select" the parent reads selectedResource when this closes.
public class GuiSoundSelection extends GuiBasic {
    public ResourceLocation selectedResource;
    private final String original;

    public GuiSoundSelection(String sound) {
        this.original = sound == null ? "" : sound;
        this.selectedResource = original.isEmpty() ? null : ResourceLocation.tryParse(original);
        this.imageWidth = 256;
        this.imageHeight = 80;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        // This stub takes the sound id from one text field, while the mod's screen picks it from
        // scrolling lists of the registered sounds.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 8, guiTop + 10, 240, 20,
                selectedResource == null ? original : selectedResource.toString()));
        addButton(new GuiButtonNop(this, 2, guiLeft + 8, guiTop + 50, 98, 20, "gui.select"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 150, guiTop + 50, 98, 20, "gui.cancel"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 2) {
            String text = getTextField(0).getValue().trim();
            selectedResource = text.isEmpty() ? null : ResourceLocation.tryParse(text);
        } else {
            selectedResource = null;
        }
        close();
    }
}
