/*
 * Runs bounded asynchronous work for scripts and tracks each task's lifecycle on the server tick.
 * supply hands SHA-256 or JSON compaction to a small worker pool, and delay and timeout use a
 * single timer thread. Every result is wrapped in a Task and registered in the shared ACTIVE set
 * by track. The server tick sweeps ACTIVE. It cancels tasks whose owning script scope has ended,
 * drops settled tasks, counts them once and runs their queued continuations on the server thread.
 * Server stop cancels everything, shuts down both executors and resets the counters so the next
 * use builds them again.
 */
package top.symebex.script.tools;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Bounded asynchronous work that never touches the world from a worker thread.
 *
 * <p>This subsystem is deliberately limited to side-effect-free calculations,
 * timers, and combination of existing operations. Minecraft API calls and player
 * messages stay on the server thread. Delays use a separate timer thread so they
 * do not occupy calculation workers.
 */
@EventBusSubscriber(modid = "symebex")
public final class ScriptAsync {
    /**
     * Upper bound on input length in chars (256 × 1024). Longer or null input fails at once with
     * INVALID_INPUT.
     */
    private static final int STRING_LIMIT = 262_144;
    /**
     * Cap on the size of ACTIVE. When it is reached, track hands back a Task that has already
     * failed instead of registering a new one.
     */
    private static final int MAX_PENDING = 256;

    /**
     * Snapshot returned by getMetrics: ACTIVE size, queued compute jobs, settled and failed counts
     * since start, and total worker run time in nanoseconds.
     */
    public record Metrics(int pending, int queuedCompute, long completed, long failed, long elapsedNanos) {}

    /**
     * Tasks the tick sweep still has to look at, either pending or settled with callbacks waiting.
     * It is iterated in insertion order.
     */
    private static final Set<Task> ACTIVE = new LinkedHashSet<>();
    private static final AtomicInteger THREADS = new AtomicInteger();
    /**
     * Number of tasks seen settled by the tick sweep. Each task is counted at most once because of
     * Task.counted.
     */
    private static final LongAdder FINISHED = new LongAdder();
    private static final LongAdder FAILED = new LongAdder();
    /**
     * Sum of worker run time per compute job, added in a finally block so failed jobs are measured
     * too.
     */
    private static final LongAdder NANOS = new LongAdder();
    /**
     * Created lazily and set back to null on server stop, so a restart builds fresh executors.
     */
    private static ThreadPoolExecutor compute;
    private static ScheduledThreadPoolExecutor scheduler;

    /**
     * Same as {@link #supply(String, String)}.
     */
    public Task submit(String operation, String input) { return supply(operation, input); }

    /**
     * Runs a bounded side-effect-free operation off the server thread.
     */
    public Task supply(String operation, String input) {
        ScriptWorld.server();
        // Checked before the operation lookup, so a bad input is reported even when the operation
        // name is unknown.
        if (input == null || input.length() > STRING_LIMIT) return failed("INVALID_INPUT");
        // Each supported operation is a pure string-to-string function. Any other name maps to
        // null and fails with UNSUPPORTED_OPERATION.
        Supplier<String> work = switch (operation) {
            case "SHA256" -> () -> sha256(input);
            case "JSON_COMPACT" -> () -> JsonParser.parseString(input).toString();
            default -> null;
        };
        if (work == null) return failed("UNSUPPORTED_OPERATION");

        CompletableFuture<Object> result = new CompletableFuture<>();
        Task task = track(result);
        // A Task that is already done here means track refused it at the pending cap. No job is
        // submitted for it.
        if (task.isDone()) return task;
        // Two fixed workers and a 32-slot queue. With 2 jobs running and 32 waiting, the next
        // submit throws RejectedExecutionException, and the task fails with TASK_REJECTED.
        if (compute == null) compute = new ThreadPoolExecutor(2, 2, 20L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(32), runnable -> thread(runnable, "compute"));
        try {
            Future<?> job = compute.submit(() -> {
                long started = System.nanoTime();
                try {
                    // Skips the work if the task was cancelled while it waited in the queue.
                    if (!result.isDone()) result.complete(work.get());
                } catch (RuntimeException error) {
                    // Any runtime error, such as a JSON syntax error, becomes the generic
                    // OPERATION_FAILED. The original message is not kept.
                    result.completeExceptionally(new IllegalArgumentException("OPERATION_FAILED"));
                } finally {
                    NANOS.add(System.nanoTime() - started);
                }
            });
            result.whenComplete((ignored, error) -> {
                // Cancelling the task removes a queued job. cancel(false) does not interrupt a job
                // that is already running, so the job finishes and its result is ignored.
                if (result.isCancelled()) job.cancel(false);
            });
        } catch (RejectedExecutionException error) {
            result.completeExceptionally(new IllegalStateException("TASK_REJECTED"));
        }
        return task;
    }

    /**
     * Goes through track, so it counts toward the pending cap and shows up in metrics like any
     * other task.
     */
    public Task completed(String value) {
        return track(CompletableFuture.completedFuture(value));
    }

    public Task failed(String error) {
        return track(CompletableFuture.failedFuture(new IllegalStateException(error)));
    }

    /** Completes after a nonnegative number of milliseconds; no worker thread is occupied. */
    public Task delay(int delayMillis) {
        // The timer only completes the future. Scripts observe the result through Task, so
        // callbacks still run on the tick.
        CompletableFuture<Object> result = new CompletableFuture<>();
        Task task = track(result);
        schedule(task, delayMillis, () -> result.complete(null));
        return task;
    }

    /** Fails with TIMED_OUT unless the source completes first. */
    public Task timeout(Task source, int timeoutMillis) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Task task = track(result);
        // Whichever of the timer and the source settles first decides the outcome, because later
        // complete calls on the same future have no effect. A cancelled source forwards its
        // cancellation as a failure.
        schedule(task, timeoutMillis, () -> result.completeExceptionally(new IllegalStateException("TIMED_OUT")));
        source.future.whenComplete((value, error) -> transfer(result, value, error));
        return task;
    }

    /** Completes with all values, or with a failure after all inputs settle. */
    public Task all(Task[] tasks) {
        CompletableFuture<?>[] sources = futures(tasks);
        // allOf waits for every source, even after one has failed. On success the values are
        // listed in input order. An empty array completes at once with an empty list.
        return track(CompletableFuture.allOf(sources).thenApply(ignored ->
                Arrays.stream(sources).map(source -> source.getNow(null)).toList()));
    }

    /** Completes with the first settled value or failure. */
    public Task any(Task[] tasks) {
        // anyOf over no futures would never complete, so an empty input fails at once.
        if (tasks.length == 0) return failed("EMPTY_GROUP");
        return track(CompletableFuture.anyOf(futures(tasks)));
    }

    public Group createGroup() {
        ScriptWorld.server();
        return new Group();
    }

    /**
     * An isolated group of tasks. Adding a completed task does not keep it;
     * cancelling cancels pending tasks and removes all references.
     */
    public static final class Group {
        /**
         * Holds only tasks still pending when added. Settled ones are pruned on each add.
         */
        private final Set<Task> tasks = new LinkedHashSet<>();

        public void add(Task task) {
            ScriptWorld.server();
            tasks.removeIf(Task::isDone);
            if (!task.isDone()) tasks.add(task);
        }

        public void cancel() {
            ScriptWorld.server();
            tasks.forEach(Task::cancel);
            tasks.clear();
        }
    }

    /**
     * Returns a fixed snapshot of current pending tasks, queued computation
     * work, total settlements, failures, and measured calculation work time.
     */
    public Metrics getMetrics() {
        ScriptWorld.server();
        // Pending counts tracked tasks, not threads. The queue size does not include the up to two
        // jobs that are running.
        return new Metrics(ACTIVE.size(), compute == null ? 0 : compute.getQueue().size(),
                FINISHED.sum(), FAILED.sum(), NANOS.sum());
    }

    /** Handle given to scripts. Its methods are safe only on the server thread. */
    public static final class Task {
        private final CompletableFuture<Object> future;
        /**
         * The scope liveness check captured when the task was created. The tick cancels the task
         * once it returns false, and stop sets it to null.
         */
        private BooleanSupplier owner;
        /**
         * Continuations registered by chain. They run only from the tick sweep, after this task's
         * future has settled.
         */
        private final List<Runnable> callbacks = new ArrayList<>();
        /**
         * Stops a task from being counted twice when chain puts it back into ACTIVE after it was
         * swept.
         */
        private boolean counted;
        private Task(CompletableFuture<Object> future, BooleanSupplier owner) {
            this.future = future;
            this.owner = owner;
        }

        /** Cancels computation or scheduled timers. Side effects already performed are not undone. */
        public boolean cancel() { ScriptWorld.server(); return future.cancel(false); }
        public boolean isCancelled() { return future.isCancelled(); }
        public boolean isDone() { return future.isDone(); }
        public String getState() {
            // Cancellation is checked first because a cancelled future also counts as done and as
            // completed exceptionally.
            return isCancelled() ? "CANCELLED" : !isDone() ? "PENDING"
                    : future.isCompletedExceptionally() ? "FAILED" : "COMPLETED";
        }

        public OperationResult.Diagnostic getError() {
            if (!future.isCompletedExceptionally() || isCancelled()) return null;
            // The future has already settled here, so handle runs straight away and getNow returns
            // the diagnostic. reason unwraps CompletionException to the message that was first
            // thrown.
            return future.handle((ignored, error) ->
                    OperationResult.failure("ASYNC", reason(error)).getDiagnostic()).getNow(null);
        }

        public Task thenApply(Function<Object, Object> fn) {
            // A failure passes through unchanged and fn is skipped. Otherwise fn's return value
            // becomes the next task's value.
            return chain((fresh, value, error) -> { if (error != null) transfer(fresh, null, error);
                else fresh.complete(fn.apply(value)); });
        }

        public Task thenCompose(Function<Object, Task> fn) {
            return chain((fresh, value, error) -> { if (error != null) transfer(fresh, null, error);
                else fn.apply(value).future.whenComplete((next, fail) -> transfer(fresh, next, fail)); });
        }

        public Task thenAccept(Consumer<Object> fn) {
            return thenApply(value -> { fn.accept(value); return null; });
        }

        public Task thenRun(Runnable fn) {
            return thenApply(value -> { fn.run(); return null; });
        }

        public Task onSuccess(Consumer<Object> fn) { return thenAccept(fn); }

        public Task onFailure(Consumer<OperationResult.Diagnostic> fn) {
            // fn receives this task's diagnostic. The original value or error is then forwarded
            // unchanged.
            return chain((fresh, value, error) -> { if (error != null) fn.accept(getError());
                transfer(fresh, value, error); });
        }

        public Task whenComplete(BiConsumer<Object, OperationResult.Diagnostic> fn) {
            return chain((fresh, value, error) -> {
                fn.accept(value, error == null ? null : getError());
                transfer(fresh, value, error);
            });
        }

        public Task recover(Function<OperationResult.Diagnostic, Object> fn) {
            // Success passes through. A failure is replaced by fn's return value, so the next task
            // completes normally.
            return chain((fresh, value, error) ->
                    fresh.complete(error == null ? value : fn.apply(getError())));
        }

        private Task chain(Continuation continuation) {
            ScriptWorld.server();
            CompletableFuture<Object> result = new CompletableFuture<>();
            Task next = track(result);
            // The pending cap was hit, and the returned task has already failed with
            // TASK_REJECTED.
            if (next.isDone()) return next;
            callbacks.add(() -> {
                // Skips tasks the script has already cancelled.
                if (result.isDone()) return;
                // The outcome has settled, so the callback runs under its
                // creating script scope; if that scope is gone, cancel safely.
                if (isCancelled() || !next.owner.getAsBoolean()) { result.cancel(false); return; }
                // The source future has already settled, so handle runs the continuation at once
                // on the server thread.
                future.handle((value, error) -> {
                    try {
                        ScriptScope.callback(next.owner, () -> continuation.run(result, value, error));
                    } catch (RuntimeException callbackError) {
                        // An exception thrown by script code fails only the next task, as
                        // CALLBACK_FAILED. It does not affect the tick loop.
                        result.completeExceptionally(new IllegalStateException("CALLBACK_FAILED"));
                    }
                    return null;
                });
            });
            // Puts the source task back into ACTIVE in case the tick already removed it after it
            // settled. Without this, a callback added to a finished task would never run.
            ACTIVE.add(this);
            return next;
        }
    }

    @FunctionalInterface private interface Continuation {
        void run(CompletableFuture<Object> next, Object value, Throwable error);
    }

    private static Task track(CompletableFuture<Object> future) {
        // Once ACTIVE holds MAX_PENDING tasks, the result is a Task that has already failed and is
        // not added to ACTIVE, so it does not grow the set.
        ScriptWorld.server(); if (ACTIVE.size() >= MAX_PENDING) return new Task(
                CompletableFuture.failedFuture(new IllegalStateException("TASK_REJECTED")), ScriptScope.current());
        Task task = new Task(future, ScriptScope.current()); ACTIVE.add(task); return task;
    }

    private static void schedule(Task task, int millis, Runnable run) {
        if (task.isDone()) return;
        // A negative duration fails the task instead of scheduling it. Zero fires as soon as the
        // timer thread runs.
        if (millis < 0) { task.future.completeExceptionally(new IllegalArgumentException("INVALID_DURATION")); return; }
        if (scheduler == null) { scheduler = new ScheduledThreadPoolExecutor(1,
                runnable -> thread(runnable, "timer")); scheduler.setRemoveOnCancelPolicy(true); }
        ScheduledFuture<?> timer = scheduler.schedule(run, millis, TimeUnit.MILLISECONDS);
        // Cancels the timer once the task settles by any route, so it does not fire later on a
        // finished future.
        task.future.whenComplete((value, error) -> timer.cancel(false));
    }

    private static CompletableFuture<?>[] futures(Task[] tasks) {
        return Arrays.stream(tasks).map(task -> task.future).toArray(CompletableFuture[]::new);
    }

    private static String reason(Throwable error) {
        // For example, a CompletionException wrapping IllegalStateException("TIMED_OUT") resolves
        // to "TIMED_OUT". Nested wrappers are unwrapped recursively.
        return error instanceof CompletionException && error.getCause() != null ? reason(error.getCause()) : error.getMessage();
    }

    private static void transfer(CompletableFuture<Object> next, Object value, Throwable error) {
        if (error == null) next.complete(value); else next.completeExceptionally(error);
    }

    private static String sha256(String input) {
        try {
            // Hashes the UTF-8 bytes and returns 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException unavailable) { throw new IllegalStateException(unavailable); }
    }

    private static Thread thread(Runnable runnable, String kind) {
        // The counter is shared by both pools, giving names like SymeBex-async-compute-1 and
        // SymeBex-async-timer-2. Daemon threads do not keep the JVM alive.
        Thread thread = new Thread(runnable, "SymeBex-async-" + kind + "-" + THREADS.incrementAndGet());
        thread.setDaemon(true); return thread;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre event) {
        // Iterates a copy because callbacks can create tasks and chain can add to ACTIVE during
        // the loop.
        for (Task task : List.copyOf(ACTIVE)) {
            if (task.owner != null && !task.owner.getAsBoolean()) {
                // A task whose script scope has ended is cancelled and its callbacks dropped.
                // Being done now, it is removed below on this same tick.
                task.future.cancel(false); task.callbacks.clear();
            }
            if (!task.isDone()) continue;
            ACTIVE.remove(task);
            if (!task.counted) { task.counted = true; FINISHED.increment();
                if (task.getState().equals("FAILED")) FAILED.increment(); }
            // Copied and cleared before running, so callbacks added while these run wait for a
            // later sweep.
            List<Runnable> ready = List.copyOf(task.callbacks);
            task.callbacks.clear(); ready.forEach(Runnable::run);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        for (Task task : ACTIVE) {
            // Clears owners and callbacks so no script scope stays referenced after the server
            // stops.
            task.future.cancel(false); task.callbacks.clear(); task.owner = null;
        }
        ACTIVE.clear();
        if (compute != null) { compute.shutdownNow(); compute = null; }
        if (scheduler != null) { scheduler.shutdownNow(); scheduler = null; }
        FINISHED.reset(); FAILED.reset(); NANOS.reset();
    }
}
