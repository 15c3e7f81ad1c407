/*
 * Gives scripted items their own timer set and a per-tick carrier hook. getTimers creates the
 * ScriptItemTimers lazily on first call. symebex$tickCarrier is called with the carrying player,
 * world and server tick. It runs the item's tick script at most once per server tick, then
 * advances the timers, running a TIMER script for each id the timers pass to the callback.
 */
package top.symebex.mixin;

import noppes.npcs.CustomNpcs;
import noppes.npcs.api.ITimers;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.wrapper.ItemScriptedWrapper;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.ScriptController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.script.ExtraScriptHook;
import top.symebex.script.ScriptItemTimerAccess;
import top.symebex.script.ScriptItemTimers;

@Mixin(value = ItemScriptedWrapper.class, remap = false)
public abstract class MixinScriptItemTimers implements ScriptItemTimerAccess {
    @Unique
    private ScriptItemTimers symebex$timers;

    @Unique
    private int symebex$lastTick = -1;

    @Override
    public ITimers getTimers() {
        if (this.symebex$timers == null) {
            this.symebex$timers = new ScriptItemTimers();
        }
        return this.symebex$timers;
    }

    @Override
    public void symebex$tickCarrier(final IPlayer player, final IWorld world, final int serverTick) {
        final ItemScriptedWrapper self = (ItemScriptedWrapper) (Object) this;
        // Skips when scripting is off or the script controller has not started. It also skips when
        // the item's script is loaded but disabled; an item that is not yet loaded still runs.
        if (!CustomNpcs.EnableScripting || !ScriptController.HasStart || (self.loaded && !self.enabled)
                || this.symebex$lastTick == serverTick) {
            return;
        }
        this.symebex$lastTick = serverTick;
        self.runScript(ExtraScriptHook.tickfix(),
                new ExtraScriptHook.ItemTickEvent(self, player, world));
        // Timers only exist once something has called getTimers, so items that never used timers
        // skip the timer pass.
        if (this.symebex$timers != null) {
            this.symebex$timers.tick(id -> self.runScript(EnumScriptType.TIMER,
                    new ExtraScriptHook.ItemTimerEvent(self, player, world, id)));
        }
    }
}
