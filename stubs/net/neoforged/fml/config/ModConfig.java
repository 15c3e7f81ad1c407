// Stand-in for NeoForge FML's ModConfig: only what this project uses.
package net.neoforged.fml.config;

import java.util.Locale;
import net.neoforged.fml.ModContainer;

// One registered config: its type, spec, owning mod and file name.
public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    // How often the loaded config has been written back; there is no real file here.
    private int saves;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(type, spec, container, defaultConfigName(type, container.getModId()));
    }

    static String defaultConfigName(Type type, String modId) {
        return String.format(Locale.ROOT, "%s-%s.toml", modId, type.extension());
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public int getSaveCount() {
        return saves;
    }

    // Hands the spec its loaded config; values read their defaults since no file exists here.
    public void load() {
        spec.acceptConfig(() -> saves++);
    }

    public void unload() {
        spec.acceptConfig(null);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
