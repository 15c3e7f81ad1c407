/*
 * Sets the mixin-applying loader as the thread's context loader when JUnit creates the
 * interceptor, and again around each intercepted launcher call, so classes JUnit loads by name
 * pass through it.
 */
package top.symebex.testhost.boot;

import org.junit.platform.launcher.LauncherInterceptor;

// Makes JUnit load the tests, and through them everything else, with the mixin-applying loader.
public class MixinLauncherInterceptor implements LauncherInterceptor {
    /**
     * Taken before the constructor swaps loaders, and put back by close.
     */
    private final ClassLoader original = Thread.currentThread().getContextClassLoader();

    public MixinLauncherInterceptor() {
        Thread.currentThread().setContextClassLoader(MixinClassLoader.get());
    }

    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(MixinClassLoader.get());
        try {
            return invocation.proceed();
        } finally {
            // Puts back whatever loader was set before, even when proceed throws.
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
        Thread.currentThread().setContextClassLoader(original);
    }
}
