// Stand-in for Minecraft's LevelChunk: only what this project uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

// A chunk is just its coordinates here; block data lives in the level.
public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level getLevel() {
        return level;
    }

    public int getPosX() {
        return x;
    }

    public int getPosZ() {
        return z;
    }
}
