// Stand-in for NeoForge FML's IModInfo: only what this project uses.
package net.neoforged.neoforgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    List<? extends ModVersion> getDependencies();

    interface ModVersion {
        String getModId();
    }
}
