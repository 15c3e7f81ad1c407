// Stand-in for the NPC mod's TileScripted: only what this project uses.
package noppes.npcs.blocks.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// A block that runs scripts.
public class TileScripted extends ScriptedTile {
    public TileScripted(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public TileScripted(BlockPos pos, BlockState state) {
        this(null, pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TileScripted tile) {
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
        return "ScriptedBlock x:" + worldPosition.getX() + " y:" + worldPosition.getY() + " z:" + worldPosition.getZ();
    }
}
