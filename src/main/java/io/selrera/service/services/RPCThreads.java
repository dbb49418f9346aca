/*
 * Runs posted Runnables on a thread pool and logs any Throwable they throw, together with the
 * stack of the code that posted them. The service has no dependencies and its initialize does
 * nothing, so the pool is usable from construction. Callers reach it through the static instance
 * stored by setInstance, which is null until then.
 */
package io.selrera.service.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.java.services.Threads;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RPCThreads implements Service2<RPCThreads> {

    private final static Logger logger = LoggerFactory.getLogger(RPCThreads.class);

    public enum Type implements ServiceType {
        RPC_THREADS
    }

    /**
     * The core size is 5 and every worker thread gets the same name, "rpc"; submit runs tasks at
     * once rather than on a schedule.
     */
    private final ExecutorService executorService = new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("rpc");
            return t;
        }
    });

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.RPC_THREADS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    private static RPCThreads instance;

    public static RPCThreads getInstance() {
        return instance;
    }

    public static void setInstance(RPCThreads instance) {
        RPCThreads.instance = instance;
    }

    /**
     * Returns as soon as the task is queued. The wrapper catches failures itself, so they reach
     * the log instead of the Future returned by submit, which is discarded.
     */
    public void post(final Runnable r) {
        // Captured here so a failure can be reported with the caller's stack trace
        final Exception ex = new Exception();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    Threads.ThreadFailure tf = new Threads.ThreadFailure(e, ex.getStackTrace());
                    logger.error("postDelayed", tf);
                }
            }
        });

    }

}
