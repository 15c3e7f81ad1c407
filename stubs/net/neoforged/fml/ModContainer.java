// Stand-in for NeoForge FML's ModContainer: only what this project uses.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

// A loaded mod: keeps the configs and extension points the mod registers on it.
public abstract class ModContainer {
    protected final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new LinkedHashMap<>();

    protected ModContainer(String modId) {
        this.modId = modId;
    }

    public final String getModId() {
        return modId;
    }

    public final String getNamespace() {
        return modId;
    }

    // The file name defaults to <modid>-<type>.toml.
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        addConfig(new ModConfig(type, configSpec, this));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        addConfig(new ModConfig(type, configSpec, this, fileName));
    }

    private void addConfig(ModConfig config) {
        for (ModConfig other : configs) {
            if (other.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Config file " + config.getFileName() + " is already registered by " + modId);
            }
        }
        if (config.getSpec().isEmpty()) {
            return;
        }
        configs.add(config);
        // The loader reads each config right after registration here; no file: defaults apply.
        config.load();
    }

    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
