// Stand-in for Minecraft's Clearable: only what this project uses.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
