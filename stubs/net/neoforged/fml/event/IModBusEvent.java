// Stand-in for NeoForge FML's IModBusEvent: only what this project uses.
package net.neoforged.fml.event;

// Marks events that are posted on a mod's own bus rather than on NeoForge.EVENT_BUS.
public interface IModBusEvent {
}
