// Stand-in for Minecraft's Dumpable: a texture that can write its contents for debugging.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public interface Dumpable {
    void dumpContents(ResourceLocation name, Path path) throws IOException;
}
