// Stand-in for NeoForge FML's FMLEnvironment: only what this project uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Final in the real loader; left assignable so a test host can pick the physical side.
    public static Dist dist = Dist.CLIENT;
}
