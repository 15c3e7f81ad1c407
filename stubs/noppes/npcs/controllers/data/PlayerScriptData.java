// Stand-in for the NPC mod's PlayerScriptData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import noppes.npcs.CustomNpcs;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.ScriptLists;

public class PlayerScriptData implements IScriptHandler {
    // Indices of the shared player script pages that failed; they are skipped until a reload.
    private static List<Integer> errored = new ArrayList<>();
    private List<ScriptContainer> scripts = new ArrayList<>();
    private String scriptLanguage = "ECMAScript";
    private Player player;
    private IPlayer<?> playerAPI;
    private long lastPlayerUpdate = 0;
    public long lastInited = -1;
    private boolean enabled = false;

    public PlayerScriptData(Player player) {
        this.player = player;
    }

    public PlayerScriptData load(CompoundTag compound) {
        scripts = new ArrayList<>();
        ScriptLists.load(this, compound, scripts);
        scriptLanguage = compound.getString("ScriptLanguage");
        enabled = compound.getBoolean("ScriptEnabled");
        return this;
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
        ScriptController controller = ScriptController.Instance;
        if (controller != null && this != controller.playerScripts
            && controller.lastPlayerUpdate > lastPlayerUpdate) {
            // Each player runs its own copy of the shared player scripts.
            lastPlayerUpdate = controller.lastPlayerUpdate;
            errored.clear();
            load(controller.playerScripts.save(new CompoundTag()));
            lastInited = -1;
        }
        if (controller != null && controller.lastLoaded > lastInited) {
            lastInited = controller.lastLoaded;
            if (type != EnumScriptType.INIT) {
                runScript(EnumScriptType.INIT, new PlayerEvent.InitEvent(getPlayer()));
            }
        }
        for (int i = 0; i < scripts.size(); i++) {
            ScriptContainer script = scripts.get(i);
            if (errored.contains(i)) {
                continue;
            }
            script.run(type.function, event);
            if (script.errored && !errored.contains(i)) {
                errored.add(i);
            }
        }
    }

    public boolean isEnabled() {
        ScriptController controller = ScriptController.Instance;
        PlayerScriptData shared = controller == null ? this : controller.playerScripts;
        return CustomNpcs.EnableScripting && shared.enabled && player != null;
    }

    public IPlayer<?> getPlayer() {
        if (playerAPI == null && player != null) {
            playerAPI = (IPlayer<?>) NpcAPI.Instance().getIEntity(player);
        }
        return playerAPI;
    }

    public void setPlayer(Player player) {
        this.player = player;
        this.playerAPI = null;
    }

    @Override
    public boolean isClient() {
        return player != null && player.level().isClientSide;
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
        return player == null ? "Global script" : player.getName().getString();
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
