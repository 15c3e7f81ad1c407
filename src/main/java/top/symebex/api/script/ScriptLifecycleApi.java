/*
 * Tracks cleanup callbacks tied to a server-owned script page at a specific revision, and runs
 * them once that page is invalidated or the server stops. A ScriptLifetime captures a page
 * reference and its revision snapshot, and onDispose files an Entry under that lifetime in
 * ENTRIES. invalidate moves a page's entries into PENDING, and at each tick start every tracked
 * page is observed before pending cleanups run. On server stop, everything is dispatched at once
 * with SERVER_STOPPING. The ENTRIES monitor guards both collections and every Entry's closed flag,
 * and the public entry points demand the server thread.
 */
package top.symebex.api.script;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import org.slf4j.LoggerFactory;

import top.symebex.script.tools.ScriptScope;

@Mod.EventBusSubscriber(modid = "symebex")
public final class ScriptLifecycleApi {

    /**
     * Narrows close() to throw no checked exception, so a registration fits try-with-resources
     * without a catch.
     */
    public interface Registration extends AutoCloseable {
        @Override
        void close();
    }

    /**
     * Handle compared by identity: two captures of the same page and revision are separate keys,
     * each with its own cleanup list.
     */
    public static final class ScriptLifetime {
        private final ScriptPageApi.PageRef page;
        private final long revision;

        private ScriptLifetime(ScriptPageApi.PageRef page, long revision) {
            this.page = page;
            this.revision = revision;
        }

        /**
         * For example, a lifetime captured at revision 3 turns invalid once the page reports 4, or
         * as soon as the server starts stopping.
         */
        public boolean isValid() {
            return !stopping && ScriptPageApi.revisionSnapshot(page) == revision;
        }

        /**
         * Closing the returned Registration cancels the cleanup if it has not run yet.
         */
        public Registration onDispose(Consumer<ScriptPageApi.DisposeReason> cleanup) {
            Objects.requireNonNull(cleanup, "cleanup");
            return register(this, cleanup);
        }
    }

    /**
     * closed marks an entry as cancelled or already dispatched, so each cleanup runs at most once.
     */
    private static final class Entry implements Registration {
        private final ScriptLifetime lifetime;
        private final Consumer<ScriptPageApi.DisposeReason> cleanup;
        private boolean closed;

        private Entry(ScriptLifetime lifetime, Consumer<ScriptPageApi.DisposeReason> cleanup) {
            this.lifetime = lifetime;
            this.cleanup = cleanup;
        }

        @Override
        public void close() {
            synchronized (ENTRIES) {
                // A repeated close, or a close after dispatch, does nothing.
                if (closed) return;
                closed = true;
                List<Entry> entries = ENTRIES.get(lifetime);
                if (entries != null) {
                    entries.remove(this);
                    // Empty lists are dropped so tick stops observing pages that have no
                    // registrations left.
                    if (entries.isEmpty()) {
                        ENTRIES.remove(lifetime);
                    }
                }
                // Also cancels a cleanup that is queued but not yet dispatched, including one
                // registered on an already stale lifetime.
                PENDING.removeIf(pending -> pending.entry == this);
            }
        }
    }

    private record Pending(Entry entry, ScriptPageApi.DisposeReason reason) {
    }

    /**
     * Registrations per lifetime handle. This map is also the lock for PENDING and for every
     * Entry.closed flag.
     */
    private static final Map<ScriptLifetime, List<Entry>> ENTRIES = new IdentityHashMap<>();
    /**
     * Cleanups waiting for the next tick start, each paired with its reason.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Set on server stop and cleared on server start. It is volatile because isValid reads it
     * without taking the lock.
     */
    private static volatile boolean stopping;

    private ScriptLifecycleApi() {
    }

    /**
     * Yields a lifetime for the script page currently in scope, or empty when no page is in scope
     * or its handler no longer lists it.
     */
    public static Optional<ScriptLifetime> current() {
        requireServerThread();
        ScriptContainer page = ScriptScope.currentScript();
        IScriptHandler handler = ScriptScope.currentHandler();
        if (page == null || handler == null || !handler.getScripts().contains(page)) {
            return Optional.empty();
        }
        return capture(ScriptPageApi.describe(page, handler).page());
    }

    public static Optional<ScriptLifetime> capture(ScriptPageApi.PageRef page) {
        requireServerThread();
        // Empty when stopping, when the page is not server-owned or is disabled, when its
        // container or handler is missing or unlisted, or when the revision snapshot is negative.
        if (stopping || page == null
                || !ScriptPageApi.serverOwned(page)
                || !ScriptPageApi.enabled(page)) {
            return Optional.empty();
        }
        ScriptContainer owner = ScriptPageApi.page(page);
        IScriptHandler handler = ScriptPageApi.handler(page);
        if (owner == null || handler == null || !handler.getScripts().contains(owner)) {
            return Optional.empty();
        }
        long revision = ScriptPageApi.revisionSnapshot(page);
        return revision < 0L ? Optional.empty() : Optional.of(new ScriptLifetime(page, revision));
    }

    /**
     * Runs action inside the page's script scope and returns true. It returns false without
     * running it when the lifetime is null or stale, or when the page or handler is missing or the
     * page is disabled.
     */
    public static boolean runWith(ScriptLifetime lifetime, Runnable action) {
        requireServerThread();
        Objects.requireNonNull(action, "action");
        if (lifetime == null || !lifetime.isValid()) return false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) {
            throw new IllegalStateException("SYMEBEX.THREAD.MAIN_THREAD_ONLY");
        }
        ScriptContainer page = ScriptPageApi.page(lifetime.page);
        IScriptHandler handler = ScriptPageApi.handler(lifetime.page);
        if (page == null || handler == null || !ScriptPageApi.enabled(lifetime.page) || !lifetime.isValid()) {
            return false;
        }
        ScriptScope.runWith(page, handler, action);
        return true;
    }

    private static Registration register(
            ScriptLifetime lifetime, Consumer<ScriptPageApi.DisposeReason> cleanup) {
        requireServerThread();
        if (stopping) {
            throw new IllegalStateException("symebex.script.lifecycle_stopped");
        }
        // A lifetime that is already stale still returns a Registration. Its cleanup is queued
        // with OWNER_UNAVAILABLE and runs at the next tick start unless closed first.
        if (!lifetime.isValid()) {
            Entry expired = new Entry(lifetime, cleanup);
            synchronized (ENTRIES) {
                PENDING.add(new Pending(expired, ScriptPageApi.DisposeReason.OWNER_UNAVAILABLE));
            }
            return expired;
        }
        Entry entry = new Entry(lifetime, cleanup);
        synchronized (ENTRIES) {
            ENTRIES.computeIfAbsent(lifetime, ignored -> new ArrayList<>()).add(entry);
        }
        return entry;
    }

    /**
     * Removes every lifetime of this page, matched by reference whatever its revision, and queues
     * their cleanups with the given reason. It does nothing for pages that are not server-owned.
     */
    static void invalidate(ScriptPageApi.PageRef page, ScriptPageApi.DisposeReason reason) {
        if (!ScriptPageApi.serverOwned(page)) return;
        List<Entry> entries;
        synchronized (ENTRIES) {
            entries = ENTRIES.entrySet().stream()
                    .filter(item -> item.getKey().page == page)
                    .flatMap(item -> item.getValue().stream())
                    .toList();
            ENTRIES.entrySet().removeIf(item -> item.getKey().page == page);
            if (!stopping) {
                for (Entry entry : entries) {
                    PENDING.add(new Pending(entry, reason));
                }
            }
        }
        // During shutdown the cleanups run immediately with SERVER_STOPPING, outside the lock,
        // because no further tick will drain PENDING.
        if (stopping) {
            for (Entry entry : entries) {
                dispatch(entry, ScriptPageApi.DisposeReason.SERVER_STOPPING);
            }
        }
    }

    @SubscribeEvent
    public static void start(ServerStartingEvent event) {
        // Static state outlives a single server instance, so the flag left by a previous stop is
        // reset here.
        stopping = false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Handling only the START phase makes this run once per tick.
        if (event.phase != TickEvent.Phase.START || stopping) return;
        List<ScriptPageApi.PageRef> pages;
        synchronized (ENTRIES) {
            // Pages are copied under the lock and observed outside it. distinct keeps a page with
            // several lifetime handles from being observed more than once.
            pages = ENTRIES.keySet().stream().map(lifetime -> lifetime.page).distinct().toList();
        }
        for (ScriptPageApi.PageRef page : pages) {
            ScriptPageApi.observe(page);
        }
        // Dispatch follows the observe loop, so anything queued before dispatchPending copies
        // PENDING runs in this tick.
        dispatchPending();
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Set first, so that later invalidate calls dispatch directly and register throws.
        stopping = true;
        List<Entry> entries = new ArrayList<>();
        synchronized (ENTRIES) {
            ENTRIES.values().forEach(entries::addAll);
            ENTRIES.clear();
            // Queued cleanups lose their original reason and all run with SERVER_STOPPING.
            PENDING.forEach(pending -> entries.add(pending.entry));
            PENDING.clear();
        }
        for (Entry entry : entries) {
            dispatch(entry, ScriptPageApi.DisposeReason.SERVER_STOPPING);
        }
    }

    private static void dispatchPending() {
        List<Pending> pending;
        synchronized (ENTRIES) {
            // Snapshot then clear: cleanups queued while this batch runs wait for the next tick.
            pending = List.copyOf(PENDING);
            PENDING.clear();
        }
        for (Pending item : pending) {
            dispatch(item.entry, item.reason);
        }
    }

    private static void dispatch(Entry entry, ScriptPageApi.DisposeReason reason) {
        // Claims the entry under the lock. If it was already closed or dispatched, nothing runs.
        synchronized (ENTRIES) {
            if (entry.closed) return;
            entry.closed = true;
        }
        try {
            // The callback runs with no script scope. Runtime and linkage failures are logged, so
            // one failing cleanup does not stop the rest of the batch.
            ScriptScope.runUnscoped(() -> entry.cleanup.accept(reason));
        } catch (RuntimeException | LinkageError failure) {
            LoggerFactory.getLogger("symebex.script")
                    .warn("Script lifetime cleanup failed", failure);
        }
    }

    /**
     * Throws IllegalStateException when no server is running or server.m_18695_() returns false.
     */
    private static void requireServerThread() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) {
            throw new IllegalStateException("SYMEBEX.THREAD.MAIN_THREAD_ONLY");
        }
    }
}
