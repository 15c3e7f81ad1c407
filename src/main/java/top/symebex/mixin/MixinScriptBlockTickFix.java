/*
 * After each tick of a scripted block or scripted door, runs the extra tickfix script hook with a
 * block update event. It does this only on the server and only when scripting is enabled for that
 * block.
 */
package top.symebex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import noppes.npcs.api.event.BlockEvent;
import noppes.npcs.blocks.tiles.TileScripted;
import noppes.npcs.blocks.tiles.TileScriptedDoor;
import noppes.npcs.controllers.IScriptBlockHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.ExtraScriptHook;

/**
 * Runs the extra tick-fix script hook after each server tick of scripted blocks and doors.
 * 在脚本方块和脚本门的服务端 tick 之后运行额外的 tickfix 脚本钩子。
 */
@Mixin(value = { TileScripted.class, TileScriptedDoor.class }, remap = false)
public abstract class MixinScriptBlockTickFix {

    // @Coerce lets this one handler match both targets' static tick methods, even though each
    // declares its own tile type.
    @Inject(method = "tick", at = @At("TAIL"))
    private static void symebex$tickFix(Level level, BlockPos pos, BlockState state,
                                       @Coerce BlockEntity te,
                                       CallbackInfo ci) {
        // Client ticks and removed tiles return early, so no script runs for a block that is
        // already gone.
        if (level.isClientSide || te.isRemoved()) return;

        // Works through the IScriptBlockHandler interface, so the same code serves both tile
        // types.
        IScriptBlockHandler handler = (IScriptBlockHandler) te;
        if (handler.getEnabled()) {
            // Each tick builds a fresh UpdateEvent around the handler's block.
            handler.runScript(ExtraScriptHook.tickfix(), new BlockEvent.UpdateEvent(handler.getBlock()));
        }
    }

}
