package bin.cnpcplus.perf.client;

/** The client's render caches that must drop their GPU resources together. */
public final class RenderResourceCaches {
    private static final WeakInvalidationRegistry CACHES = new WeakInvalidationRegistry();

    private RenderResourceCaches() {}

    public static void register(WeakInvalidationRegistry.Resettable cache) {
        CACHES.register(cache);
    }

    public static void resetAll() {
        CACHES.resetAll();
    }
}
