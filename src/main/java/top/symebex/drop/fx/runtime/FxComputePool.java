/*
 * Provides one lazily created executor backed by a single daemon thread, so submitted tasks run
 * one at a time in order. get() uses double-checked locking on the volatile field, and submit()
 * wraps each task so that any throwable is logged rather than escaping the worker.
 */
package top.symebex.drop.fx.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

/** 特效采样后台线程：懒创建的单线程守护执行器，任务排队串行执行。 */
public final class FxComputePool {

    private static final AtomicInteger THREAD_NO =
        new AtomicInteger();
    private static volatile ExecutorService pool;

    private FxComputePool() {}

    public static ExecutorService get() {
        // The volatile field is read once into a local. The lock is taken only when no pool exists
        // yet.
        ExecutorService p = pool;
        if (p == null) {
            synchronized (FxComputePool.class) {
                p = pool;
                if (p == null) {
                    p = pool = Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "symebex-drop-fx-" + THREAD_NO.incrementAndGet());
                        // As a daemon thread, it does not keep the JVM alive at shutdown.
                        t.setDaemon(true);
                        return t;
                    });
                }
            }
        }
        return p;
    }

    /** 入队一个采样任务；异常只记录，不向外抛出。 */
    public static void submit(Runnable task) {
        get().execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                LoggerFactory.getLogger("symebex")
                    .error("[drop-fx] 后台采样任务异常", t);
            }
        });
    }
}
