package top.symebex.script;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.api.ITimers;

/**
 * CNPC-compatible timer state for one script instance.
 *
 * <p>A forced start replaces an existing timer, an ordinary start rejects duplicates, and updates
 * iterate over a snapshot so timers created by handlers during the same tick are not advanced.
 * Stopping a missing timer returns false, while a reset requires an existing timer.</p>
 */
public final class ScriptItemTimers implements ITimers {
    private static final class Timer {
        final int interval;
        final boolean repeating;
        int remaining;

        Timer(int interval, boolean repeating) {
            this.interval = interval;
            this.repeating = repeating;
            // remaining counts down from interval, and the timer fires when it reaches 0.
            this.remaining = interval;
        }
    }

    private final Map<Integer, Timer> timers = new HashMap<>();

    @Override
    public void start(int id, int ticks, boolean repeat) {
        if (has(id)) {
            throw new CustomNPCsException("There is already a timer with id: " + id);
        }
        forceStart(id, ticks, repeat);
    }

    @Override
    public void forceStart(int id, int ticks, boolean repeat) {
        // Ticks below 1 are clamped to 1, so a start with 0 or a negative value fires on the next
        // tick() call.
        timers.put(id, new Timer(Math.max(1, ticks), repeat));
    }

    @Override
    public boolean has(int id) {
        return timers.containsKey(id);
    }

    @Override
    public boolean stop(int id) {
        return timers.remove(id) != null;
    }

    @Override
    public void clear() {
        timers.clear();
    }

    @Override
    public void reset(int id) {
        Timer timer = timers.get(id);
        if (timer == null) throw new CustomNPCsException("There is no timer with id: " + id);
        timer.remaining = timer.interval;
    }

    public void tick(IntConsumer fire) {
        if (timers.isEmpty()) return;
        // The loop works on a snapshot, so handlers may start or stop timers without disturbing
        // iteration.
        for (Map.Entry<Integer, Timer> entry : Map.copyOf(timers).entrySet()) {
            int id = entry.getKey();
            Timer timer = entry.getValue();
            // The identity check skips timers that an earlier handler in this tick stopped or
            // replaced. A forceStart on the same id creates a new Timer, and that timer is not
            // advanced until the next tick.
            if (timers.get(id) != timer || --timer.remaining > 0) continue;
            // State is updated before the handler runs, so a stop, reset or forceStart on the same
            // id inside the handler is kept.
            if (timer.repeating) timer.remaining = timer.interval; else timers.remove(id);
            fire.accept(id);
        }
    }
}
