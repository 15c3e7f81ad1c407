// Stand-in for Minecraft's ResourceManagerReloadListener: only what this project uses.
package net.minecraft.server.packs.resources;

// The reload is synchronous here: whoever reloads calls onResourceManagerReload.
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
