package io.selrera.core.java.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids (such as request codes) that are unique within the process.
 */
public class IdSource {
    private static final IdSource instance = new IdSource();

    private final AtomicInteger next = new AtomicInteger(1);

    public static IdSource getInstance() {
        return instance;
    }

    public int nextId() {
        return next.getAndIncrement();
    }
}
