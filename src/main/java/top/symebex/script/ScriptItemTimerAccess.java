/*
 * Gives scripted item code its timer store and a tick for each carrier, taking player, world and
 * an expected index.
 */
package top.symebex.script;

import noppes.npcs.api.ITimers;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IPlayer;

/**
 * Mixin-implemented access surface.
 */
public interface ScriptItemTimerAccess {
    ITimers getTimers();
    void symebex$tickCarrier(IPlayer player, IWorld world, int expectedIndex);
}
