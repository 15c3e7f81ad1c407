// Stand-in for Minecraft's IntegratedServer: only what this project uses.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

// The server a singleplayer client runs in its own process.
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldFolder) {
        super(worldFolder);
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
