// Stand-in for the NPC mod's DataScript: only what this project uses.
package noppes.npcs.entity.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.CustomNpcs;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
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
        ListTag list = compound.getList("Scripts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ScriptContainer script = new ScriptContainer(this);
            script.load(list.getCompound(i));
            scripts.add(script);
        }
        scriptLanguage = compound.contains("ScriptLanguage") ? compound.getString("ScriptLanguage") : "ECMAScript";
        enabled = compound.getBoolean("ScriptEnabled");
    }

    public CompoundTag save(CompoundTag compound) {
        ListTag list = new ListTag();
        for (ScriptContainer script : scripts) {
            list.add(script.save(new CompoundTag()));
        }
        compound.put("Scripts", list);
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
        for (ScriptContainer script : scripts) {
            script.console.clear();
        }
    }
}
