// Stand-in for the NPC mod's ScriptController: only what this project uses.
package noppes.npcs.controllers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.ForgeScriptData;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.util.NBTJsonUtil;

public class ScriptController {
    public static ScriptController Instance;
    public static boolean HasStart = false;

    private final ScriptEngineManager manager;
    // Language name -> file extension of its scripts.
    public Map<String, String> languages = new TreeMap<>();
    // Lower-cased language name -> engine factory.
    public Map<String, ScriptEngineFactory> factories = new HashMap<>();
    // Stored script files by file name, linkable from every container.
    public Map<String, String> scripts = new HashMap<>();
    public long lastLoaded = 0;
    public long lastPlayerUpdate = 0;
    public File dir;
    public PlayerScriptData playerScripts = new PlayerScriptData(null);
    public ForgeScriptData forgeScripts = new ForgeScriptData();

    public ScriptController() {
        Instance = this;
        manager = new ScriptEngineManager();
        for (ScriptEngineFactory factory : manager.getEngineFactories()) {
            register(factory);
        }
        if (!factories.containsKey("ecmascript")) {
            try {
                // Nashorn is on the class path even where the service lookup misses it.
                register((ScriptEngineFactory) Class.forName("org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory")
                    .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        HasStart = true;
    }

    private void register(ScriptEngineFactory factory) {
        String name = factory.getLanguageName();
        if (factory.getExtensions().isEmpty()) {
            return;
        }
        languages.put(name, "." + factory.getExtensions().get(0).toLowerCase(Locale.ROOT));
        factories.put(name.toLowerCase(Locale.ROOT), factory);
    }

    public ScriptEngine getEngineByName(String language) {
        ScriptEngineFactory factory = factories.get(language.toLowerCase(Locale.ROOT));
        return factory == null ? null : factory.getScriptEngine();
    }

    // Reads every script file of a known language from the scripts folder.
    public void loadCategories() {
        scripts.clear();
        File world = CustomNpcs.getLevelSaveDirectory();
        dir = world == null ? null : new File(world, "scripts");
        for (String extension : languages.values()) {
            File[] files = dir == null ? null : new File(dir, extension.substring(1)).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    try {
                        scripts.put(file.getName(), Files.readString(file.toPath(), StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        lastLoaded = Math.max(lastLoaded + 1, System.currentTimeMillis());
    }

    public boolean loadPlayerScripts() {
        File file = playerScriptsFile();
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            playerScripts.load(NBTJsonUtil.LoadFile(file));
            lastPlayerUpdate = Math.max(lastPlayerUpdate + 1, System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setPlayerScripts(CompoundTag compound) {
        playerScripts.load(compound);
        lastPlayerUpdate = Math.max(lastPlayerUpdate + 1, System.currentTimeMillis());
        try {
            File file = playerScriptsFile();
            if (file == null) {
                return;
            }
            file.getParentFile().mkdirs();
            NBTJsonUtil.SaveFile(file, compound);
        } catch (Exception ignored) {
        }
    }

    private File playerScriptsFile() {
        File world = CustomNpcs.getLevelSaveDirectory();
        return world == null ? null : new File(new File(world, "scripts"), "player_scripts.json");
    }
}
