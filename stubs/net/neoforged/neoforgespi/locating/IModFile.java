// Stand-in for NeoForge FML's IModFile: only what this project uses.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;
import net.neoforged.neoforgespi.language.ModFileScanData;

public interface IModFile {
    // Path of the named entry inside the file; it need not exist.
    Path findResource(String... pathName);

    ModFileScanData getScanResult();

    String getFileName();
}
