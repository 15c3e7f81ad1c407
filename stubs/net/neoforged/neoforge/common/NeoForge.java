// Stand-in for NeoForge's NeoForge: only what this project uses.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    // The game bus: every game event (ticks, players, entities, server lifecycle) is posted here.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
