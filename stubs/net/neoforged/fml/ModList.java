// Stand-in for NeoForge FML's ModList: only what this project uses.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

// The mod files known to the loader; a test host adds its own entries to getModFiles().
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModFileInfo> modFiles = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModFileInfo> getModFiles() {
        return modFiles;
    }

    public IModFileInfo getModFileById(String modId) {
        for (IModFileInfo file : modFiles) {
            for (IModInfo mod : file.getMods()) {
                if (mod.getModId().equals(modId)) {
                    return file;
                }
            }
        }
        return null;
    }

    public boolean isLoaded(String modId) {
        return getModFileById(modId) != null;
    }
}
