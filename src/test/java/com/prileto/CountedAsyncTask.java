package com.prileto;

import android.os.AsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric's AsyncTask shadow, counting the tasks that were started and have not ended (their
 * results posted), on the executor each one asked for. The thread pool's own counts miss a task
 * while it is handed to a thread, so a test could think the app idle just before a task runs.
 */
@Implements(value = AsyncTask.class, isInAndroidSdk = false)
public class CountedAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {

    /** The current test's count; a task from an earlier test ends against its own. */
    static AtomicInteger running = new AtomicInteger();

    /**
     * The current test's first exception out of a task's background work, which stops the app on a
     * device; on Robolectric's pool threads it would only be printed.
     */
    static AtomicReference<Throwable> failure = new AtomicReference<>();

    /** While set, each task waits for it before its run starts (AppTestBase.holdLoads). */
    static volatile CountDownLatch gate;

    @SafeVarargs
    @Implementation
    @Override
    protected final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        AtomicInteger count = running;
        AtomicReference<Throwable> failed = failure;
        return super.executeOnExecutor(task -> {
            count.incrementAndGet();
            executor.execute(() -> {
                try {
                    CountDownLatch held = gate;
                    if (held != null) held.await();
                    task.run();
                } catch (InterruptedException | RuntimeException | Error e) {
                    failed.compareAndSet(null, e);
                } finally {
                    count.decrementAndGet();
                }
            });
        }, params);
    }
}
