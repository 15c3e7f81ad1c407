// Stand-in for the NPC mod's GuiNPCInterface: only what this project uses.
package noppes.npcs.client.gui.util;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

// A screen about one NPC (or none).
public class GuiNPCInterface extends GuiBasic {
    public EntityNPCInterface npc;

    public GuiNPCInterface() {
        this(null);
    }

    public GuiNPCInterface(EntityNPCInterface npc) {
        this.npc = npc;
    }
}
