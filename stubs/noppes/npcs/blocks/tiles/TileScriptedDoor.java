// Stand-in for the NPC mod's TileScriptedDoor: only what this project uses.
package noppes.npcs.blocks.tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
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

// A door that runs scripts.
public class TileScriptedDoor extends BlockEntity implements IScriptBlockHandler {
    public List<ScriptContainer> scripts = new ArrayList<>();
    public String scriptLanguage = "ECMAScript";
    public boolean enabled = false;
    public long lastInited = -1;
    public int ticksExisted = 0;
    private IBlock blockDummy;

    public TileScriptedDoor(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public TileScriptedDoor(BlockPos pos, BlockState state) {
        this(null, pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TileScriptedDoor tile) {
        if (level.isClientSide) {
            return;
        }
        tile.ticksExisted++;
        if (tile.ticksExisted >= 10) {
            tile.ticksExisted = 0;
            tile.runScript(EnumScriptType.TICK, new BlockEvent.UpdateEvent(tile.getBlock()));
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
        return "ScriptedDoor x:" + worldPosition.getX() + " y:" + worldPosition.getY() + " z:" + worldPosition.getZ();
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
