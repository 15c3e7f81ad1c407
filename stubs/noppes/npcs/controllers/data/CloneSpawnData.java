// Stand-in for the NPC mod's CloneSpawnData: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.controllers.ServerCloneController;

public class CloneSpawnData {
    public int tab;
    public String name;
    // The clone as last read, so repeated spawns do not go to disk each time.
    public CompoundTag compound;
    public long lastLoaded = 0;

    public CloneSpawnData(int tab, String name) {
        this.tab = tab;
        this.name = name;
    }

    public CompoundTag getCompound() {
        ServerCloneController controller = ServerCloneController.Instance;
        if (controller == null) {
            return compound;
        }
        if (compound == null || lastLoaded < controller.lastLoaded) {
            compound = controller.getCloneData(null, name, tab);
            lastLoaded = controller.lastLoaded;
        }
        return compound;
    }
}
