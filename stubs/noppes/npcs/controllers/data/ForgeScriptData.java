// Stand-in for the NPC mod's ForgeScriptData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.Event;
import noppes.npcs.CustomNpcs;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptLists;

public class ForgeScriptData implements IScriptHandler {
    private List<ScriptContainer> scripts = new ArrayList<>();
    private String scriptLanguage = "ECMAScript";
    public boolean enabled = false;

    public void load(CompoundTag compound) {
        scripts = new ArrayList<>();
        ScriptLists.load(this, compound, scripts);
        scriptLanguage = compound.getString("ScriptLanguage");
        enabled = compound.getBoolean("ScriptEnabled");
    }

    public CompoundTag save(CompoundTag compound) {
        ScriptLists.save(scripts, compound);
        compound.putString("ScriptLanguage", scriptLanguage);
        compound.putBoolean("ScriptEnabled", enabled);
        return compound;
    }

    // Forge events are dispatched by their hook name rather than a script type.
    public void runScript(String type, Event event) {
        if (!enabled || !CustomNpcs.EnableScripting) {
            return;
        }
        for (ScriptContainer script : scripts) {
            script.run(type, event);
        }
    }

    @Override
    public void runScript(EnumScriptType type, Event event) {
        runScript(type.function, event);
    }

    @Override
    public boolean isClient() {
        return false;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getLanguage() {
        return scriptLanguage;
    }

    @Override
    public void setLanguage(String language) {
        this.scriptLanguage = language;
    }

    @Override
    public List<ScriptContainer> getScripts() {
        return scripts;
    }

    @Override
    public String noticeString() {
        return "ForgeScript";
    }

    @Override
    public Map<Long, String> getConsoleText() {
        return ScriptLists.console(scripts);
    }

    @Override
    public void clearConsole() {
        ScriptLists.clearConsole(scripts);
    }
}
