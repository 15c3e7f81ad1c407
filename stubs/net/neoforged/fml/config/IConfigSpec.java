// Stand-in for NeoForge FML's IConfigSpec: only what this project uses.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isEmpty();

    // Called with the loaded config when its file is read, and with null when it is unloaded.
    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        // Writes the config back to its file.
        void save();
    }
}
