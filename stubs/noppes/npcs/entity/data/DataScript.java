// Stand-in for the NPC mod's DataScript: only what this project uses.
package noppes.npcs.entity.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.CustomNpcs;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptLists;
import noppes.npcs.entity.EntityNPCInterface;

public class DataScript implements IScriptHandler {
    private final List<ScriptContainer> scripts = new ArrayList<>();
    private final EntityNPCInterface npc;
    private String scriptLanguage = "ECMAScript";
    private boolean enabled;
    public long lastInited = -1;

    public DataScript(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void load(CompoundTag compound) {
        scripts.clear();
        ScriptLists.load(this, compound, scripts);
        scriptLanguage = compound.contains("ScriptLanguage") ? compound.getString("ScriptLanguage") : "ECMAScript";
        enabled = compound.getBoolean("ScriptEnabled");
    }

    public CompoundTag save(CompoundTag compound) {
        ScriptLists.save(scripts, compound);
        compound.putString("ScriptLanguage", scriptLanguage);
        compound.putBoolean("ScriptEnabled", enabled);
        return compound;
    }

    @Override
    public void runScript(EnumScriptType type, Event event) {
        if (!isEnabled()) {
            return;
        }
        for (ScriptContainer script : scripts) {
            script.run(type.function, event);
        }
    }

    // Runs a hook and tells whether a cancellable event ended cancelled.
    public boolean callScript(EnumScriptType type, Event event) {
        runScript(type, event);
        return event instanceof ICancellableEvent cancellable && cancellable.isCanceled();
    }

    public boolean isEnabled() {
        return enabled && CustomNpcs.EnableScripting && !scripts.isEmpty();
    }

    @Override
    public boolean isClient() {
        return npc.isClientSide();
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
        scriptLanguage = language;
    }

    @Override
    public List<ScriptContainer> getScripts() {
        return scripts;
    }

    @Override
    public String noticeString() {
        return "NPC " + npc.display.getName() + " at " + npc.blockPosition().toShortString();
    }

    @Override
    public Map<Long, String> getConsoleText() {
        TreeMap<Long, String> map = new TreeMap<>();
        int tab = 0;
        for (ScriptContainer script : scripts) {
            tab++;
            for (Map.Entry<Long, String> entry : script.console.entrySet()) {
                map.put(entry.getKey(), " tab " + tab + ":\n" + entry.getValue());
            }
        }
        return map;
    }

    @Override
    public void clearConsole() {
        ScriptLists.clearConsole(scripts);
    }
}
