// Stand-in for NeoForge FML's SidedThreadGroup: only what this project uses.
package net.neoforged.fml.util.thread;

import java.util.concurrent.ThreadFactory;

// A thread group for one logical side; threads made by newThread belong to it.
public final class SidedThreadGroup extends ThreadGroup implements ThreadFactory {
    SidedThreadGroup(String name) {
        super(name);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(this, runnable);
    }
}
