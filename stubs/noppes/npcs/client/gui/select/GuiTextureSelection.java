// Stand-in for the NPC mod's GuiTextureSelection: only what this project uses.
package noppes.npcs.client.gui.select;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// Picks a texture: the domain and folder to browse start at the current texture, or at the
// folder for its type (0 skin, 1 cloak, 2 overlay).
public class GuiTextureSelection extends GuiNPCInterface {
    private String location = "";
    private String selectedDomain;
    private String selectedTexture;

    public GuiTextureSelection(EntityNPCInterface npc, String origTexture, int type) {
        super(npc);
        this.imageWidth = 256;
        this.imageHeight = 80;
        if (origTexture != null && !origTexture.isEmpty() && origTexture.contains(":")) {
            int colon = origTexture.indexOf(':');
            selectedDomain = origTexture.substring(0, colon);
            String path = origTexture.substring(colon + 1);
            int slash = path.lastIndexOf('/');
            location = slash < 0 ? "" : path.substring(0, slash + 1);
            selectedTexture = origTexture;
        } else {
            selectedDomain = "customnpcs";
            location = type == 0 ? "textures/entity/" : "";
        }
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        // This stub takes the texture path from one text field, while the mod's screen browses
        // folders and files in scrolling lists.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 8, guiTop + 10, 240, 20,
                selectedTexture == null ? selectedDomain + ":" + location : selectedTexture));
        addButton(new GuiButtonNop(this, 2, guiLeft + 8, guiTop + 50, 98, 20, "gui.done"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 150, guiTop + 50, 98, 20, "gui.cancel"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 2) {
            selectedTexture = getTextField(0).getValue();
        } else {
            selectedTexture = null;
        }
        close();
    }
}
