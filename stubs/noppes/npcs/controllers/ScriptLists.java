// Stand-in helper: the list of script pages that every script handler of the stand-ins keeps.
package noppes.npcs.controllers;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ScriptLists {
    private ScriptLists() {
    }

    // Reads the pages under "Scripts" into the given list, each added once it is loaded.
    public static void load(IScriptHandler handler, CompoundTag compound, List<ScriptContainer> scripts) {
        ListTag list = compound.getList("Scripts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ScriptContainer script = new ScriptContainer(handler);
            script.load(list.getCompound(i));
            scripts.add(script);
        }
    }

    public static void save(List<ScriptContainer> scripts, CompoundTag compound) {
        ListTag list = new ListTag();
        for (ScriptContainer script : scripts) {
            list.add(script.save(new CompoundTag()));
        }
        compound.put("Scripts", list);
    }

    // The console lines of all pages, by time.
    public static Map<Long, String> console(List<ScriptContainer> scripts) {
        TreeMap<Long, String> map = new TreeMap<>();
        for (ScriptContainer script : scripts) {
            map.putAll(script.console);
        }
        return map;
    }

    public static void clearConsole(List<ScriptContainer> scripts) {
        for (ScriptContainer script : scripts) {
            script.console.clear();
        }
    }
}
