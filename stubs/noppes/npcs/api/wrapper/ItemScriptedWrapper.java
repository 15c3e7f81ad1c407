// Stand-in for the NPC mod's ItemScriptedWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import noppes.npcs.api.item.IItemScripted;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.ScriptLists;

public class ItemScriptedWrapper extends ItemStackWrapper implements IItemScripted, IScriptHandler {
    public List<ScriptContainer> scripts = new ArrayList<>();
    public String scriptLanguage = "ECMAScript";
    public boolean enabled = false;
    public boolean loaded = false;
    public long lastInited = -1;
    public String texture = "";
    public int stackSize = 64;

    public ItemScriptedWrapper(ItemStack item) {
        super(item);
    }

    @Override
    public String getTexture() {
        return texture;
    }

    @Override
    public void setTexture(String texture) {
        this.texture = texture;
    }

    @Override
    public int getMaxStackSize() {
        return stackSize;
    }

    public CompoundTag getScriptNBT(CompoundTag compound) {
        ScriptLists.save(scripts, compound);
        compound.putString("ScriptLanguage", scriptLanguage);
        compound.putBoolean("ScriptEnabled", enabled);
        compound.putString("Texture", texture);
        compound.putInt("MaxStackSize", stackSize);
        return compound;
    }

    public void setScriptNBT(CompoundTag compound) {
        if (!compound.contains("Scripts")) {
            return;
        }
        scripts = new ArrayList<>();
        ScriptLists.load(this, compound, scripts);
        scriptLanguage = compound.getString("ScriptLanguage");
        enabled = compound.getBoolean("ScriptEnabled");
        texture = compound.getString("Texture");
        stackSize = compound.contains("MaxStackSize") ? compound.getInt("MaxStackSize") : 64;
        loaded = true;
    }

    @Override
    public void runScript(EnumScriptType type, Event event) {
        if (!loaded || !enabled || ScriptController.Instance == null) {
            return;
        }
        if (ScriptController.Instance.lastLoaded > lastInited) {
            lastInited = ScriptController.Instance.lastLoaded;
            if (type != EnumScriptType.INIT) {
                runScript(EnumScriptType.INIT, new noppes.npcs.api.event.ItemEvent.InitEvent(this));
            }
        }
        for (ScriptContainer script : scripts) {
            script.run(type.function, event);
        }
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
        return "ScriptedItem";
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
