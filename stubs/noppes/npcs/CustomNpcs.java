// Stand-in for the NPC mod's CustomNpcs: only what this project uses.
package noppes.npcs;

import java.io.File;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// The mod's main class: config flags and the folders it keeps its data in.
public class CustomNpcs {
    public static final String MODID = "customnpcs";
    // The global data folder (clones, scripts); set at start up.
    public static File Dir = new File(MODID);
    public static boolean EnableScripting = true;
    public static boolean FreezeNPCs = false;
    public static boolean OpsOnly = false;
    public static boolean InventoryGuiEnabled = true;
    public static boolean EnableInvisibleNpcs = true;
    // 0 hides invisible npcs by their display setting only, 1 also keeps them for players tracking them.
    public static int InvisibilityAlgorithm = 0;

    // The mod's folder inside the running world's save, or null without a server.
    public static File getLevelSaveDirectory() {
        return getLevelSaveDirectory(null);
    }

    public static File getLevelSaveDirectory(String sub) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        File dir = new File(server.getWorldPath(LevelResource.ROOT).toFile(), MODID);
        if (sub != null) {
            dir = new File(dir, sub);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
