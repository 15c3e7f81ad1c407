// Stand-in for NeoForge's ServerLifecycleHooks: only what this project uses.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    // The running server, or null when none runs.
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Called by the test host when it starts (server) or stops (null) a server.
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
