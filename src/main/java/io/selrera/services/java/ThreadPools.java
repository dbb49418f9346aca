/*
 * Runs work on three executors: a single main thread, a ten-thread pool reached through postToUi
 * and postDelayed, and a single io thread reached through postToBackground and runOnIo. Each entry
 * point wraps the task so a failure is logged with the stack of the code that posted it and handed
 * to an overridable hook instead of escaping into the executor. execute runs inline when already
 * on the main thread and queues otherwise. No dependencies are declared and initialize does
 * nothing, so the pools exist as soon as the object is built.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPools extends Threads {
    private static final Logger logger = LoggerFactory.getLogger(ThreadPools.class);

    /**
     * Id of the thread the main executor's factory last created; it stays 0 until the first main
     * task starts a thread, and Java thread ids are positive, so execute always queues before
     * then.
     */
    private long mainThreadId;
    /**
     * A single core thread means main tasks never run at the same time as each other.
     */
    private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("flic-main");
            mainThreadId = thread.getId();
            return thread;
        }
    });
    /**
     * Ten core threads, so up to ten posted network calls can run at once and their order of
     * completion is not kept.
     */
    private final ScheduledExecutorService httpExecutor = new ScheduledThreadPoolExecutor(10, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("flic-http");
            return thread;
        }
    });
    private final ScheduledExecutorService ioExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("flic-io");
            return thread;
        }
    });

    @Override
    public Future<?> submit(Runnable runnable) {
        return schedule(runnable, 0);
    }

    @Override
    public void execute(Runnable runnable) {
        if (Thread.currentThread().getId() == mainThreadId) {
            // Running inline avoids queuing work from the main thread behind the task that is
            // issuing it.
            runnable.run();
        } else {
            submit(runnable);
        }
    }

    @Override
    public Future<?> schedule(final Runnable runnable, long delay) {
        // Keeps the caller's stack trace for error reports from the worker thread.
        final Exception origin = new Exception();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    // The wrapper catches every Throwable, so the returned Future completes
                    // normally even when the task fails; the error reaches only the log and
                    // onMainThreadError.
                    ThreadFailure failure = new ThreadFailure(t, origin.getStackTrace());
                    logger.error("", failure);
                    try {
                        // An exception from the hook is caught and logged, so it never propagates
                        // out of the wrapper.
                        onMainThreadError(failure);
                    } catch (Throwable t2) {
                        logger.error("", t2);
                    }
                }
            }
        };
        // Zero delay goes through submit; any other value is taken as milliseconds, so 500 runs
        // the task about half a second later.
        if (delay == 0) {
            return executorService.submit(r);
        } else {
            return executorService.schedule(r, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void postToUi(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    @Override
    public void postDelayed(final Runnable runnable, long delay) {
        final Exception origin = new Exception();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    ThreadFailure failure = new ThreadFailure(t, origin.getStackTrace());
                    try {
                        // Unlike schedule, the hook runs before the failure is logged, here and in
                        // runOnIo.
                        onWorkerError(failure);
                    } catch (Throwable t2) {
                        logger.error("", t2);
                    }
                    logger.error("", failure);
                }
            }
        };
        if (delay == 0) {
            httpExecutor.submit(r);
        } else {
            httpExecutor.schedule(r, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void postToBackground(Runnable runnable) {
        runOnIo(runnable, 0);
    }

    public void runOnIo(final Runnable runnable, long delay) {
        final Exception origin = new Exception();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    ThreadFailure failure = new ThreadFailure(t, origin.getStackTrace());
                    try {
                        onWorkerError(failure);
                    } catch (Throwable t2) {
                        logger.error("", t2);
                    }
                    logger.error("", failure);
                }
            }
        };
        if (delay == 0) {
            ioExecutor.submit(r);
        } else {
            ioExecutor.schedule(r, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> dependencies) {

    }

    /**
     * Empty hooks for subclasses; each receives the ThreadFailure built from the error and the
     * stack captured when the task was posted.
     */
    protected void onMainThreadError(Throwable throwable) {

    }

    protected void onWorkerError(Throwable throwable) {

    }
}
