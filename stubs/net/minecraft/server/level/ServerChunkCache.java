// Stand-in for Minecraft's ServerChunkCache: only what this project uses.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

// Every chunk counts as loaded.
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return new LevelChunk(level, x, z);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
