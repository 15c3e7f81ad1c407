// Stand-in for the NPC mod's ScriptContainer: only what this project uses.
package noppes.npcs.controllers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.CustomNpcs;
import noppes.npcs.api.NpcAPI;

public class ScriptContainer {
    // Globals put into every engine when it is created.
    public static final HashMap<String, Object> Data = new HashMap<>();
    private static final int CONSOLE_LIMIT = 40;

    public String fullscript = "";
    public String script = "";
    public TreeMap<Long, String> console = new TreeMap<>();
    public boolean errored = false;
    public List<String> scripts = new ArrayList<>();
    private HashSet<String> unknownFunctions = new HashSet<>();
    public long lastCreated = 0;
    private String currentScriptLanguage = null;
    private ScriptEngine engine = null;
    private IScriptHandler handler = null;
    private boolean init = false;

    static {
        Data.put("API", NpcAPI.Instance());
    }

    public ScriptContainer(IScriptHandler handler) {
        this.handler = handler;
    }

    public void load(CompoundTag compound) {
        script = compound.getString("Script");
        console = new TreeMap<>();
        ListTag consoleList = compound.getList("Console", Tag.TAG_COMPOUND);
        for (int i = 0; i < consoleList.size(); i++) {
            CompoundTag entry = consoleList.getCompound(i);
            console.put(entry.getLong("Time"), entry.getString("Text"));
        }
        scripts = new ArrayList<>();
        ListTag list = compound.getList("ScriptList", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            scripts.add(list.getString(i));
        }
        fullscript = "";
        lastCreated = 0;
        unknownFunctions.clear();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putString("Script", script);
        ListTag consoleList = new ListTag();
        for (Map.Entry<Long, String> entry : console.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Time", entry.getKey());
            tag.putString("Text", entry.getValue());
            consoleList.add(tag);
        }
        compound.put("Console", consoleList);
        ListTag list = new ListTag();
        for (String name : scripts) {
            list.add(StringTag.valueOf(name));
        }
        compound.put("ScriptList", list);
        return compound;
    }

    // The linked controller scripts first, then this container's own text.
    public String getFullCode() {
        if (fullscript == null || fullscript.isEmpty()) {
            StringBuilder code = new StringBuilder();
            ScriptController controller = ScriptController.Instance;
            for (String name : scripts) {
                String text = controller == null ? null : controller.scripts.get(name);
                if (text != null && !text.isEmpty()) {
                    code.append(text).append('\n');
                }
            }
            code.append(script);
            fullscript = code.toString();
        }
        return fullscript;
    }

    public boolean hasCode() {
        return !getFullCode().isEmpty();
    }

    public void run(String type, Object event) {
        if (errored || !hasCode() || unknownFunctions.contains(type) || !CustomNpcs.EnableScripting) {
            return;
        }
        setEngine(handler.getLanguage());
        if (engine == null) {
            return;
        }
        ScriptController controller = ScriptController.Instance;
        if (controller != null && controller.lastLoaded > lastCreated) {
            lastCreated = controller.lastLoaded;
            init = false;
        }
        StringWriter output = new StringWriter();
        PrintWriter writer = new PrintWriter(output);
        engine.getContext().setWriter(writer);
        engine.getContext().setErrorWriter(writer);
        try {
            if (!init) {
                engine.eval(getFullCode());
                init = true;
            }
            ((Invocable) engine).invokeFunction(type, event);
        } catch (NoSuchMethodException e) {
            unknownFunctions.add(type);
        } catch (Throwable e) {
            errored = true;
            e.printStackTrace(writer);
        } finally {
            writer.flush();
            appendConsole(output.toString().trim());
        }
    }

    public void setEngine(String scriptLanguage) {
        if (engine != null && Objects.equals(currentScriptLanguage, scriptLanguage)) {
            return;
        }
        ScriptController controller = ScriptController.Instance;
        engine = controller == null || scriptLanguage == null ? null : controller.getEngineByName(scriptLanguage);
        if (engine == null) {
            errored = true;
        } else {
            for (Map.Entry<String, Object> entry : Data.entrySet()) {
                engine.put(entry.getKey(), entry.getValue());
            }
            engine.put("dump", new Dump());
            engine.put("log", new Log());
        }
        currentScriptLanguage = scriptLanguage;
        init = false;
    }

    public void appendConsole(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        long time = System.currentTimeMillis();
        while (console.containsKey(time)) {
            time++;
        }
        console.put(time, message);
        while (console.size() > CONSOLE_LIMIT) {
            console.pollFirstEntry();
        }
    }

    public boolean isValid() {
        return init && !errored;
    }

    // Script global "dump": writes the members of an object to the console.
    public class Dump implements Consumer<Object> {
        @Override
        public void accept(Object value) {
            if (value == null) {
                appendConsole("null");
                return;
            }
            StringBuilder text = new StringBuilder(value.getClass().getName()).append('\n');
            for (java.lang.reflect.Method method : value.getClass().getMethods()) {
                text.append("  ").append(method.getName()).append("()\n");
            }
            appendConsole(text.toString().trim());
        }
    }

    // Script global "log": writes a line to the console.
    public class Log implements Consumer<Object> {
        @Override
        public void accept(Object value) {
            appendConsole(String.valueOf(value));
        }
    }
}
