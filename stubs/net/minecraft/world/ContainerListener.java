// Stand-in for Minecraft's ContainerListener: only what this project uses.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
