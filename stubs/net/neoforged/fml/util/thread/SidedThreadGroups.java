// Stand-in for NeoForge FML's SidedThreadGroups: only what this project uses.
package net.neoforged.fml.util.thread;

public final class SidedThreadGroups {
    public static final SidedThreadGroup CLIENT = new SidedThreadGroup("CLIENT");
    public static final SidedThreadGroup SERVER = new SidedThreadGroup("SERVER");

    private SidedThreadGroups() {
    }
}
