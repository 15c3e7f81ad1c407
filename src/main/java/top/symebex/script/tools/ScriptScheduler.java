/*
 * Schedules script callbacks by server tick and runs them from the pre-tick event. Each scheduled
 * task is a TaskHandle kept in a shared, insertion-ordered map of active tasks. Each tick advances
 * a shared clock, cancels tasks whose owner lifetime has ended, and runs those whose next tick has
 * come. Owner lifetimes come from ScriptScope, or from a TaskGroup whose cancel flag also stops
 * its tasks. Finishing a task in any way removes it from the map, and server stop cancels every
 * task and resets the clock.
 */
package top.symebex.script.tools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.LoggerFactory;

/**
 * Runs script tasks on the server tick.
 */
@EventBusSubscriber(modid = "symebex")
public final class ScriptScheduler {
    /**
     * Tasks by id, iterated in scheduling order each tick and capped at 1024 entries by schedule.
     */
    private static final Map<Long, TaskHandle> ACTIVE = new LinkedHashMap<>();
    /**
     * Counts ticks since the last server stop; next run times are absolute values of this clock.
     */
    private static long clock;
    /**
     * Not reset on stop, so ids stay unique for the life of the process.
     */
    private static long lastId;

    /**
     * Schedules a one-off task.
     */
    public TaskHandle runLater(int delayTicks, Runnable task) {
        return schedule(delayTicks, 0, false, task, ScriptScope.current());
    }

    /**
     * Fixed rate: each next run is the previous planned tick plus the interval.
     */
    public TaskHandle runRepeating(int initialDelayTicks, int intervalTicks, Runnable task) {
        if (intervalTicks < 1) throw new IllegalArgumentException("Interval must be positive");
        return schedule(initialDelayTicks, intervalTicks, true, task, ScriptScope.current());
    }

    /**
     * Fixed delay: after each run, the next one is the current tick plus delayTicks.
     */
    public TaskHandle runWithDelay(int initialDelayTicks, int delayTicks, Runnable task) {
        if (delayTicks < 1) throw new IllegalArgumentException("Delay must be positive");
        return schedule(initialDelayTicks, delayTicks, false, task, ScriptScope.current());
    }

    public boolean cancel(TaskHandle handle) { return handle.cancel(); }
    public boolean pause(TaskHandle handle) { return handle.pause(); }
    public boolean resume(TaskHandle handle) { return handle.resume(); }

    /** Creates a group bound to the current script lifetime. */
    public TaskGroup createGroup() {
        ScriptWorld.server();
        return new TaskGroup(ScriptScope.current());
    }

    /**
     * Tasks in this group stop as soon as either the current script lifetime or the given owner
     * ends. ScriptScope.owner throws IllegalArgumentException for values it cannot track.
     */
    public TaskGroup createGroup(Object owner) {
        ScriptWorld.server();
        var scriptLifetime = ScriptScope.current();
        var explicitLifetime = ScriptScope.owner(owner);
        return new TaskGroup(() -> scriptLifetime.getAsBoolean() && explicitLifetime.getAsBoolean());
    }

    /** Creates an explicit global batch. Prefer scoped groups in normal scripts. */
    public TaskGroup createGlobalGroup() {
        ScriptWorld.server();
        // Only cancel stops these tasks, since the owner check always passes.
        return new TaskGroup(() -> true);
    }

    private static TaskHandle schedule(int delay, int period, boolean fixedRate, Runnable action,
                                       BooleanSupplier owner) {
        ScriptWorld.server();
        if (delay < 0) throw new IllegalArgumentException("Delay must be nonnegative");
        // A delay of 0 is raised to 1 because the tick handler advances the clock before checking.
        // At clock 100, delay 0 gives next 101 and delay 5 gives 105. The id is consumed even if
        // the task is then rejected.
        var handle = new TaskHandle(++lastId, clock + Math.max(1, delay), period, fixedRate,
                Objects.requireNonNull(action), owner);
        // At 1024 active tasks, the handle comes back already FAILED with TASK_REJECTED and is
        // never stored or run.
        if (ACTIVE.size() >= 1024) {
            handle.fail("TASK_REJECTED");
            return handle;
        }
        ACTIVE.put(handle.id, handle);
        return handle;
    }

    /** Collection of tasks canceled together when it is cancelled or its owner is no longer valid. */
    public static final class TaskGroup {
        private final BooleanSupplier owner;
        /**
         * Read by each task's owner check, so cancelling takes effect on the next tick, when the
         * tick handler marks the group's tasks CANCELLED.
         */
        private boolean cancelled;

        private TaskGroup(BooleanSupplier owner) { this.owner = owner; }

        public TaskHandle runLater(int delayTicks, Runnable task) {
            return schedule(delayTicks, 0, false, task, () -> !cancelled && owner.getAsBoolean());
        }

        public TaskHandle runRepeating(int initialDelayTicks, int intervalTicks, Runnable task) {
            if (intervalTicks < 1) throw new IllegalArgumentException("Interval must be positive");
            return schedule(initialDelayTicks, intervalTicks, true, task,
                    () -> !cancelled && owner.getAsBoolean());
        }

        public void cancel() {
            ScriptWorld.server();
            cancelled = true;
        }
    }

    /** Opaque handle for server-only task control and inspection. */
    public static final class TaskHandle {
        private final long id;
        private final int period;
        private final boolean fixedRate;
        private String state = "SCHEDULED";
        /**
         * Absolute clock tick of the next run, meaningful only while SCHEDULED.
         */
        private long next;
        private long last = -1;
        /**
         * Ticks that were left when the task was paused, at least 1, reapplied from the clock on
         * resume.
         */
        private long pauseDelay;
        /**
         * Nulled when the task finishes, and the tick handler skips handles with no action.
         */
        private Runnable action;
        private BooleanSupplier owner;
        private OperationResult.Diagnostic failure;

        private TaskHandle(long id, long next, int period, boolean fixedRate, Runnable action,
                           BooleanSupplier owner) {
            this.id = id;
            this.next = next;
            this.period = period;
            this.fixedRate = fixedRate;
            this.action = action;
            this.owner = owner;
        }

        public long getId() { return id; }

        /** One of SCHEDULED, PAUSED, RUNNING, COMPLETED, CANCELLED, FAILED. */
        public String getState() { ScriptWorld.server(); return state; }

        public long getNextRunTime() { return "SCHEDULED".equals(getState()) ? next : -1; }

        public long getLastRunTime() { ScriptWorld.server(); return last; }

        public OperationResult.Diagnostic getFailure() { ScriptWorld.server(); return failure; }

        public boolean isCancelled() { return "CANCELLED".equals(getState()); }

        public boolean isDone() {
            return switch (getState()) {
                case "COMPLETED", "CANCELLED", "FAILED" -> true;
                default -> false;
            };
        }

        /**
         * Works in the SCHEDULED, PAUSED and RUNNING states, so a callback can cancel its own task
         * and stop further runs.
         */
        public boolean cancel() {
            if (isDone()) return false;
            finish("CANCELLED");
            return true;
        }

        private boolean pause() {
            if (!"SCHEDULED".equals(getState())) return false;
            // A due task keeps a one-tick delay. With next at 110, pausing at clock 104 stores 6,
            // and resuming at clock 200 sets next to 206.
            pauseDelay = Math.max(1, next - clock);
            state = "PAUSED";
            return true;
        }

        private boolean resume() {
            if (!"PAUSED".equals(getState())) return false;
            next = clock + pauseDelay;
            state = "SCHEDULED";
            return true;
        }

        /**
         * Removing the entry while the tick loop runs is allowed because that loop walks a copy.
         */
        private void finish(String result) {
            state = result;
            action = null;
            owner = null;
            ACTIVE.remove(id);
        }

        private void fail(String reason) {
            failure = OperationResult.failure("SCHEDULER", reason).getDiagnostic();
            ScriptDebug.record(failure);
            finish("FAILED");
        }
    }

    static int taskCount() { ScriptWorld.server(); return ACTIVE.size(); }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre event) {
        clock++;
        // A copy is iterated because callbacks may schedule, cancel or finish tasks. Tasks
        // scheduled during this pass are not in the copy and wait for a later tick.
        for (var handle : List.copyOf(ACTIVE.values())) {
            // Skips tasks finished earlier in this pass, for example by another task's callback.
            if (handle.action == null) continue;
            // The owner check comes first and covers paused tasks too, so a paused task is
            // cancelled once its owner ends.
            if (!handle.owner.getAsBoolean()) {
                handle.finish("CANCELLED");
            } else if (handle.state.equals("SCHEDULED") && clock >= handle.next) {
                handle.state = "RUNNING";
                handle.last = clock;
                try {
                    // The callback runs with the task's owner as its inherited scope, so tasks it
                    // schedules get the same lifetime.
                    ScriptScope.callback(handle.owner, handle.action);
                } catch (RuntimeException error) {
                    handle.fail("CALLBACK_FAILED");
                    LoggerFactory.getLogger("symebex.script")
                            .warn("Scheduled script task {} failed", handle.id, error);
                    continue;
                }
                // If the callback cancelled its own task, the state is no longer RUNNING and the
                // task must not be rescheduled.
                if (!handle.state.equals("RUNNING")) continue;
                if (handle.period == 0) handle.finish("COMPLETED");
                else {
                    // Fixed rate adds the period to the planned tick, and fixed delay adds it to
                    // the tick of this run.
                    handle.next = handle.fixedRate ? handle.next + handle.period : clock + handle.period;
                    handle.state = "SCHEDULED";
                }
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Finishing each task empties the map, so resetting the clock leaves no stale next times
        // behind.
        for (var handle : List.copyOf(ACTIVE.values())) handle.finish("CANCELLED");
        clock = 0;
    }
}
