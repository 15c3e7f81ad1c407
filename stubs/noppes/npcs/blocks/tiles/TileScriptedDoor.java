// Stand-in for the NPC mod's TileScriptedDoor: only what this project uses.
package noppes.npcs.blocks.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// A door that runs scripts.
public class TileScriptedDoor extends ScriptedTile {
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
        tile.tickScripts();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setLanguage(String language) {
        this.scriptLanguage = language;
    }

    @Override
    public String noticeString() {
        return "ScriptedDoor x:" + worldPosition.getX() + " y:" + worldPosition.getY() + " z:" + worldPosition.getZ();
    }
}
