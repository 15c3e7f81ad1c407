// Stand-in for the NPC mod's IScriptBlockHandler: only what this project uses.
package noppes.npcs.controllers;

import net.minecraft.core.BlockPos;
import noppes.npcs.api.block.IBlock;

public interface IScriptBlockHandler extends IScriptHandler {
    IBlock getBlock();

    BlockPos getPos();
}
