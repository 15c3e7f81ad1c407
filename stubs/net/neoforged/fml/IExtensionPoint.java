// Stand-in for NeoForge FML's IExtensionPoint: only what this project uses.
package net.neoforged.fml;

public interface IExtensionPoint {
}
