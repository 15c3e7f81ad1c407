// Stand-in helper: what TileScripted and TileScriptedDoor share, a block entity that runs scripts.
package noppes.npcs.blocks.tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.event.BlockEvent;
import noppes.npcs.api.wrapper.BlockWrapper;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptBlockHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.ScriptLists;

// The scripts, their language and switch, saved with the block; the tick hook runs every tenth server tick.
// setEnabled, setLanguage and noticeString stay in each tile (mixins inject into the first two there).
abstract class ScriptedTile extends BlockEntity implements IScriptBlockHandler {
    public List<ScriptContainer> scripts = new ArrayList<>();
    public String scriptLanguage = "ECMAScript";
    public boolean enabled = false;
    public long lastInited = -1;
    public int ticksExisted = 0;
    private IBlock blockDummy;

    ScriptedTile(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // The server side of the tiles' tick.
    void tickScripts() {
        ticksExisted++;
        if (ticksExisted >= 10) {
            ticksExisted = 0;
            runScript(EnumScriptType.TICK, new BlockEvent.UpdateEvent(getBlock()));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.loadAdditional(compound, registries);
        scripts = new ArrayList<>();
        ScriptLists.load(this, compound, scripts);
        scriptLanguage = compound.getString("ScriptLanguage");
        enabled = compound.getBoolean("ScriptEnabled");
    }

    @Override
    protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.saveAdditional(compound, registries);
        ScriptLists.save(scripts, compound);
        compound.putString("ScriptLanguage", scriptLanguage);
        compound.putBoolean("ScriptEnabled", enabled);
    }

    @Override
    public void runScript(EnumScriptType type, Event event) {
        if (!enabled || level == null || level.isClientSide || ScriptController.Instance == null) {
            return;
        }
        if (ScriptController.Instance.lastLoaded > lastInited) {
            lastInited = ScriptController.Instance.lastLoaded;
            if (type != EnumScriptType.INIT) {
                runScript(EnumScriptType.INIT, new BlockEvent.InitEvent(getBlock()));
            }
        }
        for (ScriptContainer script : scripts) {
            script.run(type.function, event);
        }
    }

    @Override
    public IBlock getBlock() {
        if (blockDummy == null) {
            blockDummy = new BlockWrapper(level, worldPosition);
        }
        return blockDummy;
    }

    @Override
    public BlockPos getPos() {
        return worldPosition;
    }

    @Override
    public boolean isClient() {
        return level != null && level.isClientSide;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public String getLanguage() {
        return scriptLanguage;
    }

    @Override
    public List<ScriptContainer> getScripts() {
        return scripts;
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
