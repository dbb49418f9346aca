/*
 * Abstract threading service with a static instance slot and type THREADS, declaring ways to run a
 * Runnable at once, after a delay in milliseconds, on a UI thread or in the background; schedule
 * and submit return a Future while the other four return nothing.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.concurrent.Future;

public abstract class Threads implements Service2<Threads> {
    private static Threads instance;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static Threads getInstance() {
        return instance;
    }

    public static void setInstance(Threads instance) {
        Threads.instance = instance;
    }

    public static enum Type implements ServiceType {
        THREADS
    }

    public Type getType() {
        return Type.THREADS;
    }

    public abstract Future<?> schedule(Runnable runnable, long ms);

    public abstract void postDelayed(Runnable runnable, long ms);

    public abstract Future<?> submit(Runnable runnable);

    public abstract void execute(Runnable runnable);

    public abstract void postToUi(Runnable runnable);

    public abstract void postToBackground(Runnable runnable);

    /**
     * Keeps the given throwable as its cause with a null message, then replaces its own stack
     * trace with the supplied one, so it reports that trace instead of the place where it was
     * constructed.
     */
    public static class ThreadFailure extends Exception {
        public ThreadFailure(Throwable throwable, StackTraceElement[] stackTrace) {
            super(null, throwable);
            setStackTrace(stackTrace);
        }
    }
}
