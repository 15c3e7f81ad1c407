package bin.cnpcplus.perf.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Render caches held weakly, so registering one never keeps it alive; reset reaches the live ones. */
public final class WeakInvalidationRegistry {
    public interface Resettable {
        void symebex$resetRenderCache();
    }

    private final Set<Resettable> entries = Collections.newSetFromMap(new WeakHashMap<>());

    public synchronized void register(Resettable entry) {
        entries.add(entry);
    }

    public void resetAll() {
        ArrayList<Resettable> live;
        synchronized (this) {
            live = new ArrayList<>(entries);
        }
        for (Resettable entry : live) entry.symebex$resetRenderCache();
    }
}
