// Stand-in for the NPC mod's ITimers: only what this project uses.
package noppes.npcs.api;

public interface ITimers {
    void start(int id, int ticks, boolean repeat);

    void forceStart(int id, int ticks, boolean repeat);

    boolean has(int id);

    boolean stop(int id);

    void reset(int id);

    void clear();
}
